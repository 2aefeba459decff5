/*
 * Stand-in for the Bugtags SDK's options (bug reporting, not served): keeps the switches set.
 */
package com.bugtags.library;

public class BugtagsOptions {
    boolean trackingLocation;
    boolean trackingUserSteps;
    boolean trackingCrashLog;
    boolean trackingConsoleLog;

    public static class Builder {
        private final BugtagsOptions options = new BugtagsOptions();

        public Builder trackingLocation(boolean on) {
            options.trackingLocation = on;
            return this;
        }

        public Builder trackingUserSteps(boolean on) {
            options.trackingUserSteps = on;
            return this;
        }

        public Builder trackingCrashLog(boolean on) {
            options.trackingCrashLog = on;
            return this;
        }

        public Builder trackingConsoleLog(boolean on) {
            options.trackingConsoleLog = on;
            return this;
        }

        public BugtagsOptions build() {
            return options;
        }
    }
}
