// The start command's entry (not one of the tests): brings up the server replacement, starts the
// app from its launcher in the Robolectric host and, for each step of -Dsteps (separated by ";"),
// does what a user does, printing each screen it reaches. Steps: "type <id> <text>",
// "click <id>", "tap <text>", "back", "notification", "wait <ms>".
package appstart;

import appserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppServer.startOnce();
        Host host = new Host(true);
        host.launch();
        host.settle(6000);
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] words = step.trim().split(" ", 3);
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("-> " + step.trim());
            switch (words[0]) {
                case "type":
                    host.type(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "click":
                    host.click(words[1]);
                    break;
                case "tap":
                    host.tap(step.trim().substring(4));
                    break;
                case "back":
                    host.back();
                    break;
                case "notification":
                    host.openNotification();
                    break;
                case "wait":
                    host.settle(Long.parseLong(words[1]));
                    break;
                default:
                    continue;
            }
            host.settle(3000);
        }
    }
}
