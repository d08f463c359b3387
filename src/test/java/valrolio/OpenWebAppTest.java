/*
 * JUnit test that builds an android_2 and an ios_2 object and calls setUp on each, Android first.
 */
package valrolio;

import android.android_2;

import ios.ios_2;

import org.junit.Test;

// Open Web  App op IOS en Android

public class OpenWebAppTest {

    protected static final String APPIUM = "http://localhost:4723/wd/hub";

    protected static final String WEB_PAGE = "http://localhost/mobile%20test%20muur/viewWebPage.php";

    @Test
    public void main() throws Exception {
        android_2 androidApp = new android_2();
        ios_2 iosApp = new ios_2();

        // If this setUp throws, the exception fails the test before the iOS setUp runs.
        androidApp.setUp();
        iosApp.setUp();
    }
}
