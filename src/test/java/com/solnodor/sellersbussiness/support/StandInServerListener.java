package com.solnodor.sellersbussiness.support;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in back-end (stubs/server) as a separate JVM before the tests and stops it after
 * them; surefire registers it as a listener. The tests reach it through the host names the app calls
 * (jdk.net.hosts.file) on ports 80 and 443.
 */
public class StandInServerListener extends RunListener {
    private Process server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The child JVM runs with the tests' classpath, so server.StandInServer must be on it;
        // standin.ip defaults to the loopback address.
        server = new ProcessBuilder(java, "-Dstandin.ip=" + System.getProperty("standin.ip", "127.0.0.1"),
                "-cp", System.getProperty("java.class.path"), "server.StandInServer",
                System.getProperty("standin.data"), System.getProperty("standin.keystore"), "standin")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        // Blocks until the ready line; if the server exits first, readLine gives null and the run
        // stops below.
        while ((line = out.readLine()) != null && !line.contains("stand-in server ready")) {
            System.out.println("[stand-in] " + line);
        }
        if (line == null) throw new IllegalStateException("the stand-in server did not start");
        // Keeps reading the output so the child never stalls on a full pipe; as a daemon it does
        // not keep the JVM alive.
        Thread drain = new Thread(() -> {
            try {
                String l;
                while ((l = out.readLine()) != null) System.out.println("[stand-in] " + l);
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    }

    @Override
    public void testRunFinished(Result result) throws Exception {
        server.destroy();
        server.waitFor(10, TimeUnit.SECONDS);
    }
}
