package net.pelvoza.enterprisedevicekiosklockdown.pojo;

/**
 * A package name with one of its component (activity) names, as stored for a kiosk app.
 */
public class PkgComponent {
    String packageName;
    String componentName;

    public PkgComponent(String packageName, String componentName) {
        this.packageName = packageName;
        this.componentName = componentName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getComponentName() {
        return componentName;
    }
}
