package lorralor;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class Navigator {
	public boolean routing;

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

	private int turnIndex;

	private int voicePlayCount;

	private int distanceBucket;

	private double lastDistance;

	private PersistentData settings;

	private TracePointStore routeStore;

	private int tickCount;

	public Navigator(int width, int height) {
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
		buffer.append("{\"method\":\"directionSearch\", \"params\":[\"").append(start.getLatitude()).append(",");
		buffer.append(start.getLongitude()).append(" to ").append(end.getLatitude());
		buffer.append(",").append(end.getLongitude()).append("\"], \"id\":1}");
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
				Trace trace = new Trace(2);
				Vector vector = Navigator.getRouteData(navigator).entries;
				for (int i = 0; i < vector.size(); i++) {
					TracePoint point = (TracePoint) vector.elementAt(i);
					trace.addPoint(point);
				}

				Vector vector1 = Navigator.getRouteData(navigator).overlays;
				for (int j = 0; j < vector1.size(); j++) {
					PointRecord instruction = (PointRecord) vector1.elementAt(j);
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
		voicePlayCount = 0;
		distanceBucket = 0;
	}

	public final void startRouting(Vector vector) {
		routePoints = vector;
		System.out.println("Started Routing");
		routing = false;
		sendRouteRequest();
	}

	public final void resetRouting() {
		routing = false;
		state = 3;
		routeStore.clearCurrentTrace();
		routeData = null;
		Vector vector = PersistentData.getInstance().waypoints;
		for (int i = 0; i < vector.size(); i++) {
			PointOfInterest waypoint = (PointOfInterest) vector.elementAt(i);
			if (waypoint.getIconFile().equals("directionsend.png") || waypoint.getIconFile().equals("directionsstart.png")
					|| waypoint.getIconFile().equals("directionsinter.png")) {
				vector.removeElementAt(i);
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
		if (routePoints.size() > 0) {
			routePoints.removeElementAt(0);
		}
		PointOfInterest start = new PointOfInterest();
		start.latitude = StaticLocation.startLocation.getPosition().getLatitude();
		start.longitude = StaticLocation.startLocation.getPosition().getLongitude();
		start.rank = 3;
		start.iconFile = "directionsstart.png";
		routePoints.insertElementAt(start, 0);
		state = 0;
		System.out.println("performing reroute...");
		startRouting(routePoints);
	}

	private void playVoiceInstruction(double d, int i) {
		System.out.println((new StringBuffer()).append("Inside playVoiceInstruction turnAngle:").append(d).append(
				"distance:").append(i).toString());
		Player player = null;
		if (!settings.voiceInstructions) {
			return;
		}
		if (d == -1000D) {
			player = backPlayer;
		} else if (i > 100 && d < 0.0D) {
			System.out.println("Two hundred Left");
			player = left200Player;
		} else if (i <= 100 && d < 0.0D) {
			System.out.println("One hundred Left");
			player = left100Player;
		} else if (i > 100 && d > 0.0D) {
			System.out.println("Two Hundred Right");
			player = right200Player;
		} else if (i <= 100 && d > 0.0D) {
			System.out.println("One Hundred Right");
			player = right100Player;
		}
		voicePlayer.play(player);
	}

	private void loadVoicePlayers() {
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
			Vector vector = routeData.overlays;
			int i = findNearestTurn(vector, true, false, false);
			if (i != turnIndex) {
				turnIndex = i;
				lastDistance = 0x7fffffff;
				voicePlayCount = 0;
				distanceBucket = 0;
			}
			tickCount++;
			if (tickCount >= 0x7fffffff)
				tickCount = 0;
			if (tickCount % 3 == 0) {
				Vector vector1 = routeStore.getCurrentTrace().points;
				findNearestTurn(vector1, false, false, true);
				System.out.println("Calling checkForReroute ...");
				checkForReroute();
			}
			Vector vector2 = routePoints;
			findNearestTurn(vector2, false, false, true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	// Finds the segment closest to the current position; optionally drops the points already passed.
	private int findNearestTurn(Vector vector, boolean atNext, boolean logChange, boolean dropPassed) {
		if (vector.size() <= 1)
			return vector.size() - 1; // a lone instruction is the next one
		GeoCoordinate current = StaticLocation.startLocation.position;
		double d = 1.7976931348623157E+308D;
		int i = -1;
		for (int k = 0; k < vector.size() - 1; k++) {
			SourceProvider from = (SourceProvider) vector.elementAt(k);
			SourceProvider to = (SourceProvider) vector.elementAt(k + 1);
			double d1 = GeoMath.distanceToSegmentMeters(from.getSource(), to.getSource(), current);
			if (d1 < d) {
				d = d1;
				i = k;
			}
		}

		SourceProvider segmentStart = (SourceProvider) vector.elementAt(i);
		SourceProvider segmentEnd = (SourceProvider) vector.elementAt(i + 1);
		double d2 = segmentStart.getSource().distanceTo(segmentEnd.getSource());
		double d3 = current.distanceTo(segmentEnd.getSource());
		int j = d3 > d2 ? i : i + 1;
		if (!atNext && j > 0)
			j--;
		if (j != turnIndex && logChange) {
			System.out.println((new StringBuffer()).append("^^^^^^^TurnIndex ").append(turnIndex).toString());
		}
		if (dropPassed) {
			for (int l = 0; l < j; l++) {
				System.out.println((new StringBuffer()).append("Deleting elements from ").append(vector.size())
						.toString());
				vector.removeElementAt(0);
			}

		}
		return j;
	}

	private void checkForReroute() {
		if (routeStore.getCurrentTrace().pointCount() < 2)
			return;
		routeStore.getCurrentTrace().pointAt(1);
		double d = GeoMath.distanceToSegmentMeters(routeStore.getCurrentTrace().pointAt(1).position, routeStore
				.getCurrentTrace().pointAt(0).position, StaticLocation.startLocation.position);
		System.out.println((new StringBuffer()).append("Distance: ").append(d).toString());
		if (d > 1.5000000000000000D) {
			System.out.println("Calling reroute ...");
			reroute();
		}
	}

	private void drawTurnInfo(Graphics g) {
		if (routeData == null || routeData.overlays.size() == 0)
			return;
		try {
			PointRecord instruction = (PointRecord) routeData.overlays.elementAt(turnIndex);
			int i = (int) (StaticLocation.startLocation.getPosition().distanceTo(instruction.position) * 1000D);
			double d = instruction.turnAngle;
			if (i - lastDistance <= 0.0D) {
				if (i > 10000) {
					d = 0.0D;
				} else if (i > 100 && i < 200 && voicePlayCount < 1 || i > 50 && i < 100 && voicePlayCount < 2) {
					voicePlayCount++;
					playVoiceInstruction(d, i);
				}
				lastDistance = i;
				distanceBucket = 0;
			} else if (i - lastDistance > 50D) {
				d = -1000D;
				if (i / 100 > distanceBucket) {
					playVoiceInstruction(d, i);
					distanceBucket = i / 100;
				}
				if (distanceBucket == 5) {
					System.out.println("Calling autoReroute");
					reroute();
				}
			}
			MapPainter.drawGpsStatus(d, i, g, width, height);
		} catch (Exception exception) {
		}
	}

	public static int setState(Navigator navigator, int i) {
		navigator.state = i;
		return i;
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
