/*
 * Stand-in for a MongoDB server, which this machine does not have: mongo-java-server with its
 * in-memory backend, listening on 127.0.0.1:27017 (or the port given as the first argument).
 */
package stubs.mongo;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn {

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        System.out.println("MongoDB stand-in listening on 127.0.0.1:" + port);
        // Stored data is lost when the process exits, unlike a real MongoDB server.
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
        Thread.currentThread().join();
    }
}
