/*
 * The start: runs the program under Robolectric as Android would. The application named in the
 * manifest starts, then gameactivity is created, started, resumed, paused, stopped and destroyed;
 * every call into the game is printed as it is made.
 */
package com.ixvetor.engine;

import com.ixvetor.myteam.gameactivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

public final class Start {

    private Start() {}

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void run() {
            ActivityController<gameactivity> game = Robolectric.buildActivity(gameactivity.class);
            game.create().start().resume().visible();
            game.pause().stop().destroy();
        }
    }
}
