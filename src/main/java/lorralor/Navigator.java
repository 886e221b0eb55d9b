/*
 * Turn-by-turn routing. startRouting posts the first and last waypoints as a JSON request, and on
 * success the parsed route becomes a new selected trace plus a list of turn instructions. Each
 * paintNavigation call in map mode 1 advances navigation: checkPosition finds the turn nearest the
 * current fix, prunes points already passed and, every third call, tests whether the fix has left
 * the route. drawTurnInfo then plays prefetched voice cues and triggers a reroute when the user
 * keeps moving away from the turn. A reroute replaces the first waypoint with the current position
 * and requests again.
 */
package lorralor;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class Navigator {
	public boolean routing;

	/**
	 * Waypoint list whose first and last entries are sent in the request; reroute replaces element
	 * 0, and checkPosition prunes passed entries from it.
	 */
	private Vector routePoints;// overall route waypoints

	private VectorPair routeData;// data for the route

	private int width;

	private int height;

	private int state;// 0=rerouting 1=normal 2=fail 3=idle

	private SoundPlayer voicePlayer;

	private Player left100Player;

	private Player right100Player;

	private Player backPlayer;

	private Player left200Player;

	private Player right200Player;

	/**
	 * Index into routeData.turns of the instruction being announced; when checkPosition changes
	 * it, the per-turn voice counters reset.
	 */
	private int turnIndex;

	/**
	 * Counts the approach cues played for the current turn, capping the 100–200 band at one cue
	 * and the 50–100 band at a second.
	 */
	private int voicePlayCount;

	/**
	 * Value of distance / 100 at the last back cue played while moving away; it is reset to 0
	 * whenever the distance stops growing.
	 */
	private int distanceBucket;

	/**
	 * Distance at the last approach reading. It is set to Integer.MAX_VALUE on a turn change so
	 * the first reading always counts as approaching.
	 */
	private double lastDistance;

	private PersistentData settings;

	private TracePointStore routeStore;

	/**
	 * Counts checkPosition calls so the prune-and-reroute check runs every third call.
	 */
	private int tickCount;

	public Navigator(int width, int height) {
		// Starts idle (state 3) and not routing.
		this.state = 3;
		this.routing = false;
		this.left100Player = null;
		this.right100Player = null;
		this.backPlayer = null;
		this.left200Player = null;
		this.right200Player = null;
		this.voicePlayCount = 0;
		this.distanceBucket = 0;
		this.lastDistance = 0;
		this.settings = PersistentData.getInstance();
		this.routeStore = TracePointStore.getInstance();
		this.tickCount = 0;
		this.height = height;
		this.width = width;
		loadVoicePlayers();
	}

	public final void setSize(int width, int height) {
		this.height = height;
		this.width = width;
	}

	private void sendRouteRequest() {
		final String routeUrl = getRouteUrl();

		final StringBuffer buffer = new StringBuffer();
		PointOfInterest start = (PointOfInterest) routePoints.elementAt(0);
		PointOfInterest end = (PointOfInterest) routePoints.elementAt(routePoints.size() - 1);
		// Only the first and last waypoints go into the params string, formatted as "lat,lon to
		// lat,lon"; intermediate points are only counted in the status message below.
		buffer.append("{\"method\":\"directionSearch\", \"params\":[\"").append(start.getLatitude()).append(",");
		buffer.append(start.getLongitude()).append(" to ").append(end.getLatitude());
		buffer.append(",").append(end.getLongitude()).append("\"], \"id\":1}");
		// A reroute sets state 0 first, so the status screen is not shown again for an automatic
		// request.
		if (state != 0)
			ApplicationController.showStatusMode(4);
		AsyncHttpRequest request = new AsyncHttpRequest() {
			public int retries;
			private final String url;
			private final StringBuffer body;
			private final Navigator navigator;

			{
				navigator = Navigator.this;
				url = routeUrl;
				body = buffer;
				retries = 4;
			}

			public final void onFailure(String error) {
				System.out.println((new StringBuffer()).append("Error Data: ").append(error).toString());
				// Uses a post-decrement: with retries starting at 4, the first four failures
				// re-post the same body and the fifth sets state 2, which paintNavigation shows as
				// a timeout.
				if (retries-- == 0) {
					ApplicationController.showStatusMessage("Connection Failed...\nPlease retry later\n");
					Navigator.setState(navigator, 2);
					return;
				} else {
					ApplicationController.showStatusMessage("Connection timeout...\nRetrying...\n");
					postAsync(url, body.toString());
					return;
				}
			}

			public final void onSuccess(String response) {
				Navigator.setRouting(navigator, true);
				Navigator.setState(navigator, 1);
				new RouteSearchParser();
				System.out.println(response);
				Navigator.setRouteData(navigator, RouteSearchParser.parseRouteSearch(response));
				// The route points become a new Trace that is added to the store and selected as
				// its last entry; checkPosition then prunes it as the user moves.
				Trace trace = new Trace(2);
				Vector points = Navigator.getRouteData(navigator).points;
				for (int i = 0; i < points.size(); i++) {
					TracePoint point = (TracePoint) points.elementAt(i);
					trace.addPoint(point);
				}

				// This loop only logs each instruction's index and position.
				Vector turns = Navigator.getRouteData(navigator).turns;
				for (int j = 0; j < turns.size(); j++) {
					PointRecord instruction = (PointRecord) turns.elementAt(j);
					System.out.println((new StringBuffer()).append(j).append(" ").append(instruction.position).toString());
				}

				TracePointStore.getInstance().addTrace(trace);
				TracePointStore.getInstance().selectTrace(TracePointStore.getInstance().getTraceCount() - 1);
				navigator.checkPosition();
				ApplicationController.showStatusMessage("Received Data. Press Hide to view the route.");
			}
		};
		request.postAsync(routeUrl, buffer.toString());
		PointOfInterest source = (PointOfInterest) routePoints.elementAt(0);
		ApplicationController.showStatusMessage((new StringBuffer()).append("Source:\nLatitude: ").append(source.getLatitude()).append(
				"\nLongitude: ").append(source.getLongitude()).toString());
		PointOfInterest destination = (PointOfInterest) routePoints.elementAt(routePoints.size() - 1);
		ApplicationController.showStatusMessage((new StringBuffer()).append("Destination:\nLatitude: ").append(destination.getLatitude())
				.append("\nLongitude: ").append(destination.getLongitude()).toString());
		ApplicationController.showStatusMessage((new StringBuffer()).append("\nNumber of via paths : ").append(routePoints.size() - 2)
				.toString());
		// These counters reset right after posting, before any response arrives.
		voicePlayCount = 0;
		distanceBucket = 0;
	}

	public final void startRouting(Vector waypoints) {
		routePoints = waypoints;
		System.out.println("Started Routing");
		// routing stays false until a response succeeds.
		routing = false;
		sendRouteRequest();
	}

	public final void resetRouting() {
		routing = false;
		state = 3;
		routeStore.clearCurrentTrace();
		routeData = null;
		Vector waypoints = PersistentData.getInstance().waypoints;
		// Removes the start, end and intermediate markers. i is decremented after each removal so
		// the element that shifts into slot i is not skipped.
		for (int i = 0; i < waypoints.size(); i++) {
			PointOfInterest waypoint = (PointOfInterest) waypoints.elementAt(i);
			if (waypoint.getIconFile().equals("directionsend.png") || waypoint.getIconFile().equals("directionsstart.png")
					|| waypoint.getIconFile().equals("directionsinter.png")) {
				waypoints.removeElementAt(i);
				i--;
			}
		}

		routing = false;
	}

	private static String getRouteUrl() {
		return "http://routing.example/gpswatch/rpc";
	}

	private void updateNavigation() {
		checkPosition();
	}

	public final void paintNavigation(Graphics g) {
		// State 0 draws the rerouting notice, and state 2 draws the timeout until drawTimedOut
		// returns true, then goes idle. Only otherwise, with routing on and map mode 1, does a
		// frame advance navigation, so navigation progresses only as often as the map repaints.
		if (state == 0) {
			MapPainter.drawRerouting(g, height);
		} else if (state == 2) {
			if (MapPainter.drawTimedOut(g, height))
				state = 3;
		} else if (routing && MapCanvas.getMode() == 1) {
			updateNavigation();
			drawTurnInfo(g);
		}
	}

	private void reroute() {
		System.out.println((new StringBuffer()).append("performing reroute...").append(routePoints.size()).toString());
		// The old start point is dropped and the current fix is inserted in its place, so the next
		// request runs from here to the same destination.
		if (routePoints.size() > 0) {
			routePoints.removeElementAt(0);
		}
		PointOfInterest start = new PointOfInterest();
		start.latitude = StaticLocation.currentFix.getPosition().getLatitude();
		start.longitude = StaticLocation.currentFix.getPosition().getLongitude();
		start.rank = 3;
		start.iconFile = "directionsstart.png";
		routePoints.insertElementAt(start, 0);
		// Set before startRouting so sendRouteRequest skips the status screen and paintNavigation
		// shows the rerouting notice.
		state = 0;
		System.out.println("performing reroute...");
		startRouting(routePoints);
	}

	private void playVoiceInstruction(double turnAngle, int distance) {
		System.out.println((new StringBuffer()).append("Inside playVoiceInstruction turnAngle:").append(turnAngle).append(
				"distance:").append(distance).toString());
		Player player = null;
		if (!settings.voiceInstructions) {
			return;
		}
		// -1000 is the moving-away marker set by drawTurnInfo. A distance above 100 picks the 200
		// cue and 100 or less the 100 cue; an angle of exactly 0 matches no branch, so player
		// stays null when passed to play.
		if (turnAngle == -1000D) {
			player = backPlayer;
		} else if (distance > 100 && turnAngle < 0.0D) {
			System.out.println("Two hundred Left");
			player = left200Player;
		} else if (distance <= 100 && turnAngle < 0.0D) {
			System.out.println("One hundred Left");
			player = left100Player;
		} else if (distance > 100 && turnAngle > 0.0D) {
			System.out.println("Two Hundred Right");
			player = right200Player;
		} else if (distance <= 100 && turnAngle > 0.0D) {
			System.out.println("One Hundred Right");
			player = right100Player;
		}
		voicePlayer.play(player);
	}

	private void loadVoicePlayers() {
		// Each player is realized and prefetched up front so a cue plays without load delay. An
		// exception stops loading, leaving that player and every later one null.
		try {
			voicePlayer = new SoundPlayer();
			backPlayer = Manager.createPlayer(getClass().getResourceAsStream("/gps/Back.wav"), "audio/x-wav");
			backPlayer.realize();
			backPlayer.prefetch();
			left100Player = Manager.createPlayer(getClass().getResourceAsStream("/gps/100Left.wav"), "audio/x-wav");
			left100Player.realize();
			left100Player.prefetch();
			right100Player = Manager.createPlayer(getClass().getResourceAsStream("/gps/100Right.wav"), "audio/x-wav");
			right100Player.realize();
			right100Player.prefetch();
			left200Player = Manager.createPlayer(getClass().getResourceAsStream("/gps/200Left.wav"), "audio/x-wav");
			left200Player.realize();
			left200Player.prefetch();
			right200Player = Manager.createPlayer(getClass().getResourceAsStream("/gps/200Right.wav"), "audio/x-wav");
			right200Player.realize();
			right200Player.prefetch();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		} catch (MediaException mediaexception) {
			mediaexception.printStackTrace();
		} catch (Exception exception) {
			System.out.println("Throwing");
			exception.printStackTrace();
		}
	}

	public final void checkPosition() {
		if (MapCanvas.getMode() != 1)
			return;
		try {
			// Passing true for atNext returns the turn ahead of the fix on the nearest segment.
			int nearestTurn = findNearestTurn(routeData.turns, true, false, false);
			if (nearestTurn != turnIndex) {
				turnIndex = nearestTurn;
				lastDistance = Integer.MAX_VALUE;
				voicePlayCount = 0;
				distanceBucket = 0;
			}
			tickCount++;
			// Wraps the counter before it can overflow.
			if (tickCount >= Integer.MAX_VALUE)
				tickCount = 0;
			if (tickCount % 3 == 0) {
				// Drops route-trace points already passed, so pointAt(0) and pointAt(1) in
				// checkForReroute bracket the current segment.
				findNearestTurn(routeStore.getCurrentTrace().points, false, false, true);
				System.out.println("Calling checkForReroute ...");
				checkForReroute();
			}
			// Also drops passed waypoints, so element 0 is the start of the current segment when
			// reroute replaces it.
			findNearestTurn(routePoints, false, false, true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	// Finds the segment closest to the current position; optionally drops the points already passed.
	private int findNearestTurn(Vector vector, boolean atNext, boolean logChange, boolean dropPassed) {
		// Returns -1 for an empty list and 0 for a single element, without reading the position.
		if (vector.size() <= 1)
			return vector.size() - 1; // a lone instruction is the next one
		GeoCoordinate current = StaticLocation.currentFix.position;
		double minDistance = Double.MAX_VALUE;
		int nearest = -1;
		// Treats every consecutive pair as a segment and keeps the first one with the smallest
		// distance to the fix.
		for (int k = 0; k < vector.size() - 1; k++) {
			SourceProvider from = (SourceProvider) vector.elementAt(k);
			SourceProvider to = (SourceProvider) vector.elementAt(k + 1);
			double distance = GeoMath.distanceToSegmentMeters(from.getSource(), to.getSource(), current);
			if (distance < minDistance) {
				minDistance = distance;
				nearest = k;
			}
		}

		SourceProvider segmentStart = (SourceProvider) vector.elementAt(nearest);
		SourceProvider segmentEnd = (SourceProvider) vector.elementAt(nearest + 1);
		double segmentLength = segmentStart.getSource().distanceTo(segmentEnd.getSource());
		double distanceToEnd = current.distanceTo(segmentEnd.getSource());
		// If the fix is farther from the segment end than the segment is long, it lies behind the
		// start, so the start counts; otherwise the end does. For example, a 100-unit segment
		// k→k+1 with the fix 30 from k+1 gives k+1.
		int turn = distanceToEnd > segmentLength ? nearest : nearest + 1;
		// With atNext false the index steps back to the segment start, so pruning keeps the point
		// just passed.
		if (!atNext && turn > 0)
			turn--;
		if (turn != turnIndex && logChange) {
			System.out.println((new StringBuffer()).append("^^^^^^^TurnIndex ").append(turnIndex).toString());
		}
		if (dropPassed) {
			// Removes turn elements one at a time from the front, so the returned index refers to
			// positions before pruning.
			for (int l = 0; l < turn; l++) {
				System.out.println((new StringBuffer()).append("Deleting elements from ").append(vector.size())
						.toString());
				vector.removeElementAt(0);
			}

		}
		return turn;
	}

	private void checkForReroute() {
		// Two trace points are needed to form a segment.
		if (routeStore.getCurrentTrace().pointCount() < 2)
			return;
		routeStore.getCurrentTrace().pointAt(1);
		double offRoute = GeoMath.distanceToSegmentMeters(routeStore.getCurrentTrace().pointAt(1).position, routeStore
				.getCurrentTrace().pointAt(0).position, StaticLocation.currentFix.position);
		System.out.println((new StringBuffer()).append("Distance: ").append(offRoute).toString());
		// Reroutes when the distance from the fix to the segment between the first two trace
		// points exceeds 1.5.
		if (offRoute > 1.5000000000000000D) {
			System.out.println("Calling reroute ...");
			reroute();
		}
	}

	private void drawTurnInfo(Graphics g) {
		if (routeData == null || routeData.turns.size() == 0)
			return;
		try {
			PointRecord instruction = (PointRecord) routeData.turns.elementAt(turnIndex);
			// Distance to the current turn, scaled by 1000 and truncated to an int.
			int distance = (int) (StaticLocation.currentFix.getPosition().distanceTo(instruction.position) * 1000D);
			double turnAngle = instruction.turnAngle;
			// While approaching, a straight arrow is shown beyond 10000. A cue plays once between
			// 100 and 200 and once more between 50 and 100: a reading of 150 plays the 200 cue and
			// sets the count to 1, then 80 plays the 100 cue and sets it to 2.
			if (distance - lastDistance <= 0.0D) {
				if (distance > 10000) {
					turnAngle = 0.0D;
				} else if (distance > 100 && distance < 200 && voicePlayCount < 1 || distance > 50 && distance < 100 && voicePlayCount < 2) {
					voicePlayCount++;
					playVoiceInstruction(turnAngle, distance);
				}
				lastDistance = distance;
				distanceBucket = 0;
			} else if (distance - lastDistance > 50D) {
				turnAngle = -1000D;
				if (distance / 100 > distanceBucket) {
					playVoiceInstruction(turnAngle, distance);
					distanceBucket = distance / 100;
				}
				// A reroute fires only while the bucket equals exactly 5, meaning the last back
				// cue played in the 500–599 range.
				if (distanceBucket == 5) {
					System.out.println("Calling autoReroute");
					reroute();
				}
			}
			MapPainter.drawTurnInstruction(turnAngle, distance, g, width, height);
		} catch (Exception exception) {
		}
	}

	/**
	 * These static accessors let the anonymous request callback set fields of the outer navigator;
	 * each returns the value it stored.
	 */
	public static int setState(Navigator navigator, int state) {
		navigator.state = state;
		return state;
	}

	public static boolean setRouting(Navigator navigator, boolean flag) {
		navigator.routing = flag;
		return flag;
	}

	public static VectorPair setRouteData(Navigator navigator, VectorPair vectorpair) {
		navigator.routeData = vectorpair;
		return vectorpair;
	}

	public static VectorPair getRouteData(Navigator navigator) {
		return navigator.routeData;
	}
}
