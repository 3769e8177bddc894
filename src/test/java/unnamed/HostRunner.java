package unnamed;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.*;

/** Each test method runs against a fresh MIDlet, in a test instance loaded by that MIDlet's class loader. */
public class HostRunner extends BlockJUnit4ClassRunner {
	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Statement methodBlock(final FrameworkMethod method) {
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				try {
					// Runs on the class Host.start loaded, so the test instance belongs to the
					// MIDlet's loader. Only the requested method runs.
					new BlockJUnit4ClassRunner(Host.start(getTestClass().getJavaClass())) {
						void run() throws Throwable {
							for (FrameworkMethod m : getChildren()) if (m.getName().equals(method.getName())) methodBlock(m).evaluate();
						}
					}.run();
				} finally {
					// Always stops, so a failed test leaves no MIDlet running.
					Host.stop();
				}
			}
		};
	}
}
