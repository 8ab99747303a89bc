package newsdk.base;

/**
 * The type a dispatcher that SDKFactory loads is used as.
 */
public interface InterfaceActivity {
}
