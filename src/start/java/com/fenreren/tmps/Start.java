package com.fenreren.tmps;

import com.fenreren.tmps.activitys.TirePressureCar;
import com.fenreren.tmps.brick.PressureBrick;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import serialspp.SerialSppReceiver;

/**
 * The start: runs the app from its launcher in Robolectric with the receiver stand-in, and prints
 * what the dashboard shows for each wheel. Not a test; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        TpmsApplication app = TpmsHost.prepare();
        new SerialSppReceiver(false).switchOn();
        TirePressureCar car = TpmsHost.startApp();
        TpmsHost.waitUntil(() -> app.sensorcount > 0 && readings(car.getWindow().getDecorView()).indexOf("一一") < 0);
        System.out.println(readings(car.getWindow().getDecorView()));
    }

    static String readings(View view) {
        StringBuilder out = new StringBuilder();
        for (PressureBrick wheel : TpmsHost.all(view, PressureBrick.class, b -> !"99".equals(b.pos2))) {
            out.append("wheel ").append(wheel.pos2).append(": ").append(String.join(" ", TpmsHost.texts(wheel))).append('\n');
        }
        return out.toString();
    }
}
