/* Stand-in for the ADF BC application module interface (Oracle ADF BC), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.jbo;

public interface ApplicationModule {
    String getName();

    String getDefFullName();
}
