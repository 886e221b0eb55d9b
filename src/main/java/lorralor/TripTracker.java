package lorralor;

import java.util.Date;

/**
 * Keep track of current trip parameters.
 */
public final class TripTracker {

    /**
     * Minimum speed (km/hr).
     */
    public float minSpeed;

    /**
     * Maximum speed.
     */
    public float maxSpeed;

    /**
     * Average speed.
     */
    public float averageSpeed;

    /**
     * Segment distance traveled.
     */
    private float segmentDistance = 0f;

    /**
     * Speed over the distance added by the last moving sample.
     */
    private float recentSpeed = 0f;

    /**
     * Average speed during movement.
     */
    public float movingAverageSpeed = 0f;

    /**
     * Average acceleration rate (km/hr/s).
     */
    public float acceleration;

    /**
     * List of recent speeds used for acceleration calculation.
     */
    private float[] speedSamples = new float[4];

    /**
     * Current index for acceleration sampling.
     */
    private int sampleIndex;

    /**
     * Maximum acceleration.
     */
    public float maxAcceleration = 0f;
    
    /**
     * Distance traveled.
     */
    public float distance;

    /**
     * Time when Moving mode was first activated.
     */
    private long movingStartTime;

    /**
     * Last moving activity record.
     */
    private long movingLastTime;

    /**
     * Seconds elapsed since moving tracking started.
     */
    public long elapsedSeconds;

    /**
     * Estimated time left, in seconds.
     */
    public long estimatedTimeLeft;

    /**
     * Estimated distance remaining.
     */
    public float estimatedDistanceLeft;

    /**
     * Total distance traveled this trip.
     */
    public float totalDistance = 0f;

    /**
     * Distance traveled previous to last sample.
     */
    private float previousDistance = 0f;

    /**
     * Indicator that moving has been activated.
     */
    public static boolean movingStarted = false;

    /**
     * Indicator that we are actively tracking coordinates.
     */
    public static boolean trackingEnabled = false;

    /**
     * Last sampled location.
     */
    private GeoCoordinate lastLocation;

    /**
     * Last location used for movement tracking.
     */
    private GeoCoordinate anchorLocation;

    /**
     * Location where the last route point was logged.
     */
    private GeoCoordinate lastFixLocation;

    /**
     * Time when tracking started.
     */
    private long trackingStartTime = -1L;

    /**
     * Time when the last altitude sample was added.
     */
    private long lastAltitudeSampleTime = -1L;

    /**
     * Time when we took last speed sample.
     */
    private long lastSpeedSampleTime = -1L;

    /**
     * Last recorded speed sample.
     */
    private float previousSampleAverage = 0f;

    /**
     * Time to reach a speed of 10 (km/h or mph).
     */
    private float splitTime10;

    /**
     * Time to reach a speed of 20 (km/h or mph).
     */
    private float splitTime20;

    /**
     * Time to reach a speed of 30 (km/h or mph).
     */
    private float splitTime30;

    /**
     * Time to reach a speed of 40 (km/h or mph).
     */
    private float splitTime40;

    /**
     * Time to reach a speed of 60 (km/h or mph).
     */
    private float splitTime60;

    /**
     * Time to reach a speed of 100 (km/h or mph).
     */
    private float splitTime100;

    /**
     * Time to start measuring splits.
     */
    private long splitStartTime = -1L;

    /**
     * Estimated energy burned.
     */
    public double burnedEnergy = 0.0;

    /**
     * Application settings.
     */
    public PersistentData settings = PersistentData.getInstance();

    /**
     * Map activity log
     */
    public TracePointStore routeLog = TracePointStore.getInstance();

    /**
     * Called each time the location changes, this method refreshes the
     * information displayed about the trip.
     */
    public void update() {
        
        // Called on every location change. Speed values are compared against km/h split thresholds
        // below.
        GeoCoordinate currentLocation = StaticLocation.currentFix.getPosition();
        // -1 marks the first call. That call seeds the start time, the sample timers and the
        // reference locations. restartSegment never sets -1, so it does not cause reseeding.
        if (trackingStartTime == -1L) {
            long currentTime = (new Date()).getTime();
            trackingStartTime = currentTime;
            lastAltitudeSampleTime = currentTime;
            lastSpeedSampleTime = currentTime;

            lastLocation = new GeoCoordinate();
            lastFixLocation = new GeoCoordinate();
            anchorLocation = new GeoCoordinate();
            lastLocation.setLatitude(currentLocation.getLatitude());
            lastLocation.setLongitude(currentLocation.getLongitude());
            lastFixLocation.setLatitude(currentLocation.getLatitude());
            lastFixLocation.setLongitude(currentLocation.getLongitude());
            
            // Seeding with the first speed makes the first acceleration relative to that speed
            // rather than to 0.
            previousSampleAverage = StaticLocation.currentFix.speed;
            minSpeed = StaticLocation.currentFix.speed;
        }

        if (StaticLocation.currentFix.speed < minSpeed) {
            minSpeed = StaticLocation.currentFix.speed;
        }

        if (StaticLocation.currentFix.speed > maxSpeed) {
            maxSpeed = StaticLocation.currentFix.speed;
        }
        long currentTime = (new Date()).getTime();

        // Changes of 0.0000006 degrees or less are ignored as jitter. lastLocation only moves when
        // the threshold is crossed, so slow drift adds up against a fixed point until it counts.
        if (Math.abs(lastLocation.getLatitude() - currentLocation.getLatitude()) > 0.0000006 ||
                Math.abs(lastLocation.getLongitude() - currentLocation.getLongitude()) > 0.0000006) {

            float locationDistance = (float) currentLocation.distanceTo(lastLocation);

            // Steps of 10 or more are dropped as jumps. lastLocation still moves to the new point,
            // so the jump is never counted later.
            if (locationDistance < 10) {
                distance += locationDistance;
                segmentDistance += locationDistance;
                // Segment distance per hour since the segment began. Example: 0.5 over 90000 ms =
                // 0.025 h gives 20.
                averageSpeed = segmentDistance /
                        (float) (((currentTime - trackingStartTime) / 1000.0 / 60.0 / 60.0));
                settings.addToOdometer1(locationDistance);
                settings.addToOdometer2(locationDistance);
                settings.addToOdometer3(locationDistance);
            }

            lastLocation.setLatitude(currentLocation.getLatitude());
            lastLocation.setLongitude(currentLocation.getLongitude());
        }
       
        // Altitude is sampled at most once per refreshSeconds interval, not on every fix.
        if ((currentTime - lastAltitudeSampleTime) > (settings.refreshSeconds * 1000)) {
            settings.addSample(currentLocation.getAltitude());
            lastAltitudeSampleTime = currentTime;
        }

        // Ring buffer of the last four speeds. Until four have been stored, the empty slots count
        // as 0 and pull the average down.
        speedSamples[sampleIndex++ % 4] = StaticLocation.currentFix.speed;

        // Acceleration is computed at most every two seconds. That also keeps the divisor below at
        // 2001 ms or more.
        if ((currentTime - lastSpeedSampleTime) > 2000) {

            float sampleAverage = (speedSamples[0] + speedSamples[1] +
                    speedSamples[2] + speedSamples[3]) / 4;

            // Change of the four-sample average per second. Example: 20 to 26 over 3000 ms gives 6
            // / 3000 × 1000 = 2.
            acceleration = (sampleAverage - previousSampleAverage) /
                    (currentTime - lastSpeedSampleTime) * 1000f;

            if (acceleration > maxAcceleration) {
                maxAcceleration = acceleration;
            }

            lastSpeedSampleTime = currentTime;
            previousSampleAverage = sampleAverage;

        }
        updateMovement(currentLocation);

        if (settings.splitTiming) {
            checkSplitTimes();
        }

        // Route points are logged once the position moves 0.000001 × (25 − tracePrecision)
        // degrees. Example: precision 15 gives 0.00001, so higher precision logs denser points.
        if (settings.tracing && (Math.abs(lastFixLocation.getLatitude() - currentLocation.getLatitude()) > 0.000001 * (25 - settings.tracePrecision) ||
                Math.abs(lastFixLocation.getLongitude() - currentLocation.getLongitude()) > 0.000001 * (25 - settings.tracePrecision))) {
               routeLog.addPoint(StaticLocation.currentFix);
               lastFixLocation.setLatitude(currentLocation.getLatitude());
               lastFixLocation.setLongitude(currentLocation.getLongitude());
        }
    }

    /**
     * Restart tracking for the current segment.
     */
    public void restartSegment() {
        // Only the average-speed base is reset. Min, max, distance and the reference locations
        // keep their values.
        trackingStartTime = (new Date()).getTime();
        segmentDistance = 0f;
    }

    /**
     * Check the current speed and log times for 10, 20, 30, 40, 60 and 100
     * (km/h or mph).
     */
    private void checkSplitTimes() {

        // The split clock starts at the first speed above 3. splitStartTime is never set back to
        // -1 here, so the clock starts only once per tracker.
        if (StaticLocation.currentFix.speed > 3f && splitStartTime == -1L) {
            splitStartTime = (new Date()).getTime();
            splitTime10 = 0f;
            splitTime20 = 0f;
            splitTime30 = 0f;
            splitTime40 = 0f;
            splitTime60 = 0f;
            splitTime100 = 0f;
        }

        if (settings.metricUnits) {
            // 0 means the split has not been reached yet, so each split is recorded once.
            if (StaticLocation.currentFix.speed > 10f && splitTime10 == 0f) {
                splitTime10 = ((new Date()).getTime() -
                        splitStartTime) / 1000f;
            }
            if (StaticLocation.currentFix.speed > 20f && splitTime20 == 0f) {
                splitTime20 = ((new Date()).getTime() -
                        splitStartTime) / 1000f;
            }
            if (StaticLocation.currentFix.speed > 30f && splitTime30 == 0f) {
                splitTime30 = ((new Date()).getTime() -
                        splitStartTime) / 1000f;
            }
            if (StaticLocation.currentFix.speed > 40f && splitTime40 == 0f) {
                splitTime40 = ((new Date()).getTime() -
                        splitStartTime) / 1000f;
            }
            if (StaticLocation.currentFix.speed > 60f && splitTime60 == 0f) {
                splitTime60 = ((new Date()).getTime() -
                        splitStartTime) / 1000f;
            }
            if (StaticLocation.currentFix.speed > 100f && splitTime100 == 0f) {
                splitTime100 = ((new Date()).getTime() -
                        splitStartTime) / 1000f;
                // Clearing the flag stops further calls to this method once the last split is
                // taken.
                settings.splitTiming = false;
            }
        } else {
            // The imperial thresholds are 10, 20, 30, 40, 60 and 100 mph converted to km/h (×
            // 1.609344). Speed is therefore km/h in both branches.
            if (StaticLocation.currentFix.speed > 16.09344000614692 && splitTime10 == 0f) {
                splitTime10 = ((new Date()).getTime() -
                        splitStartTime) / 1000f;
            }
            if (StaticLocation.currentFix.speed > 32.18688001229384 && splitTime20 == 0f) {
                splitTime20 = ((new Date()).getTime() -
                                splitStartTime) / 1000f;
            }
            if (StaticLocation.currentFix.speed > 48.28032001844076 && splitTime30 == 0f) {
                splitTime30 = ((new Date()).getTime() -
                        splitStartTime) / 1000f;
            }
            if (StaticLocation.currentFix.speed > 64.37376002458768 && splitTime40 == 0f) {
                splitTime40 = ((new Date()).getTime() -
                        splitStartTime) / 1000f;
            }
            if (StaticLocation.currentFix.speed > 96.56064003688152 && splitTime60 == 0f) {
                splitTime60 = ((new Date()).getTime() -
                        splitStartTime) / 1000f;
            }
            if (StaticLocation.currentFix.speed > 160.9344000614692 && splitTime100 == 0f) {
                splitTime100 = ((new Date()).getTime() -
                        splitStartTime) / 1000f;
                settings.splitTiming = false;
            }
        }
    }

    /**
     * Update the moving-tracking results: distance, speeds, energy and
     * estimates.
     * @param currentLocation current location reading
     */
    private void updateMovement(GeoCoordinate currentLocation) {
        // trackingEnabled and movingStarted are static, so every tracker instance shares them.
        if (trackingEnabled) {
            if (movingStarted == false) {

                // The first tracked fix resets all moving totals and anchors them at the current
                // point.
                movingStarted = true;
                movingLastTime = movingStartTime = (new Date()).getTime();

                totalDistance = 0f;
                previousDistance = 0f;
                recentSpeed = 0f;
                movingAverageSpeed = 0f;

                anchorLocation = new GeoCoordinate();
                anchorLocation.setLatitude(currentLocation.getLatitude());
                anchorLocation.setLongitude(currentLocation.getLongitude());

                burnedEnergy = 0.0;
                estimatedTimeLeft = 0L;
                estimatedDistanceLeft = 0f;
            }

            // Same jitter threshold as in update(), measured against the moving anchor.
            if (Math.abs(anchorLocation.getLatitude() -
                 currentLocation.getLatitude()) > 0.0000006 ||
                    Math.abs(anchorLocation.getLongitude() -
                         currentLocation.getLongitude()) > 0.0000006) {

                float distanceAdded =
                        (float) currentLocation.distanceTo(anchorLocation);
                long previousTime = movingLastTime;
                movingLastTime = (new Date()).getTime();

                elapsedSeconds =
                            ((movingLastTime - movingStartTime) / 1000);

                // During the first two seconds the anchor still moves, but that distance is not
                // added.
                if (elapsedSeconds >= 2L) {

                    previousDistance = totalDistance;
                    totalDistance += distanceAdded;
                    // Distance per hour of whole elapsed seconds. Example: 1.0 over 180 s = 0.05 h
                    // gives 20.
                    movingAverageSpeed = totalDistance /
                            (float) ((elapsedSeconds / 60.0 / 60.0));

                    // The distance added by this fix, divided by hours since the previous moving
                    // fix.
                    recentSpeed = (totalDistance - previousDistance) /
                            (float) (((movingLastTime - previousTime) / 1000.0 / 60.0 / 60.0));
                    
                    // Estimate the energy burned from the recent speed
                    burnedEnergy += 0.0395 +
                            0.00327 * recentSpeed +
                            0.000455 * recentSpeed * recentSpeed +
                            0.00801 *
                            GeoMath.pow(settings.weight / 154.0, 0.425) /
                            settings.weight * recentSpeed * recentSpeed * recentSpeed;

                    // In the metric branch the burned total is scaled by 0.4545 before it is
                    // compared with targetCalories.
                    if (settings.metricUnits) {
                        // Linear extrapolation: the remaining energy is scaled by the distance
                        // covered so far per unit burned. Example: target 300, burned 100,
                        // distance 5 gives (300 − 100) × 5 / 100 = 10.
                        estimatedDistanceLeft = (float) (((settings.targetCalories -
                                burnedEnergy * 0.4545) * totalDistance) /
                                (burnedEnergy * 0.4545));

                        estimatedTimeLeft = (long) (((settings.targetCalories -
                                burnedEnergy * 0.4545) * elapsedSeconds) /
                                (burnedEnergy * 0.4545));
                    } else {
                        estimatedDistanceLeft = (float) (((settings.targetCalories -
                                burnedEnergy) * totalDistance) /
                                burnedEnergy);

                        estimatedTimeLeft = (long) (((settings.targetCalories -
                                burnedEnergy) * elapsedSeconds) /
                                burnedEnergy);
                    }

                    // Once the target is passed, the estimates would go negative, so they are held
                    // at 0.
                    if (estimatedTimeLeft < 0L) {
                        estimatedTimeLeft = 0L;
                    }

                    if (estimatedDistanceLeft < 0f) {
                        estimatedDistanceLeft = 0f;
                    }
                }
   
                // The anchor moves even when the distance was not counted, so each fix is measured
                // only from the previous one.
                anchorLocation.setLatitude(
                        currentLocation.getLatitude());
                anchorLocation.setLongitude(
                        currentLocation.getLongitude());
            }
        }
    }

    /**
     * Reset maximum speed.
     */
    public void resetMaxSpeed() {
        maxSpeed = 0f;
    }

    /**
     * Reset minimum speed to the current speed.
     */
    public void resetMinSpeed() {
        minSpeed = StaticLocation.currentFix.speed;
    }

    /**
     * Reset maximum acceleration.
     */
    public void resetMaxAcceleration() {
        maxAcceleration = 0f;
    }
}
