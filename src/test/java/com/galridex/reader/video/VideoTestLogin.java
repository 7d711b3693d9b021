package com.galridex.reader.video;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.SeedLogin;

/** Logs the seed learner in against the backend stand-in, as the app does after login. */
final class VideoTestLogin {
    private VideoTestLogin() {}

    static ApplicationLevel login() throws Exception {
        SeedLogin.logIn("learner@learn.example.test", "secret123");
        return ApplicationLevel.getInstance();
    }
}
