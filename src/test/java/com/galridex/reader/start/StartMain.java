package com.galridex.reader.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command's entry: runs StartApp under Robolectric's JUnit runner, which is the only way to start
 * its sandbox.
 */
public class StartMain {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
