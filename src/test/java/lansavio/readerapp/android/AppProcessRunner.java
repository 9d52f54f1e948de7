/*
 * Each test method gets its own process. runChild starts a child JVM with this JVM's arguments and
 * class path, and passes it the test class, the method name and the path of a new temporary
 * failures file. main, running in that child, runs the one method through Robolectric, writes any
 * failure traces to the file and exits 0 only if exactly one test ran and passed. The parent
 * copies the child's output to the console, waits for it to end and, on a non-zero exit, reports
 * the file's text as the test's failure.
 */
package lansavio.readerapp.android;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test under Robolectric in a JVM of its own, so that each test meets the app as a new
 * process does: the app makes its process-wide state (ApplicationUtility, singletons, its native
 * libraries, which a JVM binds to one class loader) once per process, while Robolectric would
 * create the Application again for each test in the same JVM.
 */
public class AppProcessRunner extends BlockJUnit4ClassRunner {
    public AppProcessRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void runChild(FrameworkMethod method, RunNotifier notifier) {
        Description description = describeChild(method);
        // An ignored method starts no child JVM; it is only reported as ignored.
        if (isIgnored(method)) {
            notifier.fireTestIgnored(description);
            return;
        }
        notifier.fireTestStarted(description);
        try {
            File failures = File.createTempFile("failures", ".txt");
            List<String> command = new ArrayList<>();
            command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
            // The parent's JVM options, such as agents and system properties, carry over so the
            // child starts under the same settings.
            command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
            command.add("-cp");
            command.add(System.getProperty("java.class.path"));
            // main reads these in this order: args[0] is the test class, args[1] the method,
            // args[2] the failures file.
            command.add(AppProcessRunner.class.getName());
            command.add(getTestClass().getName());
            command.add(method.getName());
            command.add(failures.getPath());
            // the child's output goes on through this JVM's System.out, which surefire carries to the console
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Reading until the child closes its output also keeps the child from stalling on a
            // full pipe; because stderr is merged into it, both streams arrive in order.
            process.getInputStream().transferTo(System.out);
            int exit = process.waitFor();
            // If the child dies before writing the file, the failure's message is whatever the
            // file holds, which may be nothing.
            if (exit != 0)
                notifier.fireTestFailure(new Failure(description, new AssertionError(
                        new String(Files.readAllBytes(failures.toPath()), StandardCharsets.UTF_8))));
            failures.delete();
        } catch (Exception e) {
            // A child that cannot be started or awaited fails the test with the cause.
            notifier.fireTestFailure(new Failure(description, e));
        } finally {
            // Finished is always reported, so a test that started is never left open.
            notifier.fireTestFinished(description);
        }
    }

    /** The test's own JVM: runs one test method with Robolectric and writes its failures to a file. */
    public static void main(String[] args) throws Exception {
        Class<?> testClass = Class.forName(args[0]);
        // The filter keeps only the method named by args[1], so one JVM runs one test.
        Result result = new JUnitCore().run(Request.runner(new RobolectricTestRunner(testClass))
                .filterWith(Description.createTestDescription(testClass, args[1])));
        StringBuilder text = new StringBuilder();
        for (Failure failure : result.getFailures())
            text.append(failure.getTrace());
        // A name that matches no method runs nothing, and such a run still counts as successful,
        // so this text and the count check below make it fail.
        if (result.getRunCount() == 0)
            text.append("no test ran: ").append(args[1]);
        Files.write(new File(args[2]).toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        // The exit code is the only result the parent reads: 0 for one passing test, 1 otherwise,
        // including when zero or several tests ran.
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }
}
