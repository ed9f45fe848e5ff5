package dalririo.engine.comm;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameServerTest {
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        System.setProperty("dalririo.serverPort", String.valueOf(port));
        LocalGameServer server = new LocalGameServer();
        server.start();
        for (int i = 0; i < 100 && !"Listening on port".equals(server.getStatus()); i++)
            Thread.sleep(50);
    }

    private static class Client extends GameClient {
        Client(String map) throws IOException {
            connect("localhost", port);
            requestMatch("/resources/maps/" + map, "dalririo.engine.IdlePlayer", "dalririo.engine.IdlePlayer");
        }
    }

    private static void playToTheEnd(String map) throws IOException {
        Client client = new Client(map);
        assertEquals(5, client.receiveMatchData().width);
        int expected = 1;
        RoundEvent round;
        do {
            round = client.getRound();
            assertEquals(expected++, round.getRoundNum());
            if (expected == 3)
                client.pauseMatch();
            if (expected == 5)
                client.resumeMatch();
        } while (!round.isGameOver());
    }

    @Test
    public void servesMatchesOneAfterAnother() throws Exception {
        playToTheEnd("duel.map");
        playToTheEnd("duel.map");
    }

    @Test
    public void anUnknownMapDropsTheConnection() throws Exception {
        Client client = new Client("nosuch.map");
        try {
            client.receiveMatchData();
            fail("the server should have dropped the connection");
        } catch (IOException expected) {
        }
        playToTheEnd("duel.map");
    }

    @Test
    public void aStreamThatIsNoMatchRequestIsRefused() throws Exception {
        Socket socket = new Socket("localhost", port);
        ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
        out.writeObject(new java.util.Date());
        out.flush();
        // the server gives up on that connection and goes on serving others
        playToTheEnd("duel.map");
        socket.close();
    }
}
