package ee.Belderex.SpotlightRoomEscape;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;

import standin.HttpsStandIn;

/**
 * The README's start command: launches MainActivity with the https stand-in running, sends each line of the
 * file named by -Dactions through the "Android" interface as the page does, and prints every event that comes
 * back. Its name keeps it out of the plain test run.
 */
public class StartExample extends AppTest {
    @Test
    public void run() throws Exception {
        HttpsStandIn.start();
        start();
        for (String action : Files.readAllLines(Paths.get(System.getProperty("actions")))) {
            if (!action.isBlank()) {
                System.out.println("action: " + action);
                for (JSONObject event : send(action)) {
                    System.out.println("event:  " + event);
                }
            }
        }
    }
}
