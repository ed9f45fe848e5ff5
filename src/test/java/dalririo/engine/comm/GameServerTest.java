/*
 * Starts one LocalGameServer for the whole class, then checks it by connecting clients over
 * sockets that request matches between two IdlePlayer teams. playToTheEnd reads the match data and
 * then every round up to the game-over round, and expects the stream to end afterwards. Several
 * tests run it after a bad request, to show that the server keeps serving later connections. All
 * tests share the static port and the single server that startServer launches.
 */
package dalririo.engine.comm;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameServerTest {
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        // Binding port 0 lets the system pick a free port, and closing the probe releases it; the
        // property is set before the server is constructed.
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        System.setProperty("dalririo.serverPort", String.valueOf(port));
        LocalGameServer server = new LocalGameServer();
        server.start();
        // Polls at most 100 times, 50 ms apart (about five seconds), for the status to read
        // "Listening on port"; if it never does, the loop simply ends and the tests run anyway.
        for (int i = 0; i < 100 && !"Listening on port".equals(server.getStatus()); i++)
            Thread.sleep(50);
    }

    private static class Client extends GameClient {
        /**
         * Connecting and sending the match request both happen in the constructor, so every new
         * Client already has a match requested.
         */
        Client(String map) throws IOException {
            connect("localhost", port);
            requestMatch("/resources/maps/" + map, "dalririo.engine.IdlePlayer", "dalririo.engine.IdlePlayer");
        }
    }

    private static void playToTheEnd(String map) throws IOException {
        Client client = new Client(map);
        // duel.map is 5 cells wide; the text client test below sees it as 5x4.
        assertEquals(5, client.receiveMatchData().width);
        // Rounds must arrive numbered 1, 2, 3 and so on with no gap, and the loop stops at the
        // first round that reports game over.
        int expected = 1;
        RoundEvent round;
        do {
            round = client.getRound();
            assertEquals(expected++, round.getRoundNum());
        } while (!round.isGameOver());
        // the server ends the stream after the last round, and the client hangs up
        try {
            client.getRound();
            fail("the stream should have ended");
        } catch (IOException ended) {
        }
        client.close();
    }

    @Test(timeout = 30000)
    public void servesMatchesOneAfterAnother() throws Exception {
        playToTheEnd("duel.map");
    }

    @Test(timeout = 30000)
    public void anAbortedMatchStopsSendingAndClosesItsConnection() throws Exception {
        // The thread snapshot lets the check below look only at threads started after this point.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Client client = new Client("duel.map");
        // The match is paused before its data is read and then aborted; any rounds still received
        // must not be game over, and the loop ends only when getRound throws IOException.
        client.pauseMatch();
        client.receiveMatchData();
        client.abortMatch();
        try {
            for (;;)
                assertFalse(client.getRound().isGameOver());
        } catch (IOException closed) {
        }
        // No thread that is new since the snapshot may still have a name ending in "(Sending)";
        // the assertion message is that thread's name.
        for (Thread t : Thread.getAllStackTraces().keySet())
            assertFalse(t.getName(), !before.contains(t) && t.getName().endsWith("(Sending)"));
        client.close();
    }

    @Test(timeout = 30000)
    public void theTextClientPrintsThePlayByPlay() throws Exception {
        // Name and value pairs read by TextClient.main; the finally block clears them so that
        // later tests do not see them.
        String[] properties = { "dalririo.serverHost", "localhost", "dalririo.map", "duel.map",
            "dalririo.teamA", "dalririo.engine.IdlePlayer", "dalririo.teamB", "dalririo.engine.IdlePlayer" };
        for (int i = 0; i < properties.length; i += 2)
            System.setProperty(properties[i], properties[i + 1]);
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An autoflushing stream captures everything main prints before System.out is restored.
        System.setOut(new PrintStream(out, true));
        try {
            TextClient.main(new String[0]);
        } finally {
            System.setOut(oldOut);
            for (int i = 0; i < properties.length; i += 2)
                System.clearProperty(properties[i]);
        }
        String printed = out.toString();
        // (?s) lets .* cross newlines, so this requires the map line, Round 1, Round 2 and a tie
        // result in that order, with anything in between.
        assertTrue(printed, printed.matches(
            "(?s).*Got Match Data for 5x4 map\\.\n.*Round 1:\n.*Round 2:\n.*    game over: tie\n.*"));
    }

    @Test(timeout = 30000)
    public void anUnknownMapDropsTheConnection() throws Exception {
        // The request names a map that does not exist, and the server is expected to close the
        // connection instead of sending match data.
        Client client = new Client("nosuch.map");
        try {
            client.receiveMatchData();
            fail("the server should have dropped the connection");
        } catch (IOException expected) {
        }
        playToTheEnd("duel.map");
    }

    @Test(timeout = 30000)
    public void aStreamThatIsNoMatchRequestIsRefused() throws Exception {
        // A raw socket sends a serialized Date where a match request is expected, and it stays
        // open while a normal match is played.
        Socket socket = new Socket("localhost", port);
        ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
        out.writeObject(new java.util.Date());
        out.flush();
        // the server gives up on that connection and goes on serving others
        playToTheEnd("duel.map");
        socket.close();
    }
}
