package com.fenreren.tmps;

import com.fenreren.tmps.activitys.TirePressureCar;
import com.fenreren.tmps.brick.PressureBrick;

import android.view.View;
import android.view.ViewGroup;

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
        TpmsHost.waitUntil(() -> app.sensorcount > 0 && readings(car.getWindow().getDecorView(), new StringBuilder()).indexOf("一一") < 0);
        System.out.println(readings(car.getWindow().getDecorView(), new StringBuilder()));
    }

    static StringBuilder readings(View view, StringBuilder out) {
        if (view instanceof PressureBrick && !"99".equals(((PressureBrick) view).pos2)) {
            out.append("wheel ").append(((PressureBrick) view).pos2).append(": ")
                    .append(String.join(" ", TpmsHost.texts(view))).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                readings(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
