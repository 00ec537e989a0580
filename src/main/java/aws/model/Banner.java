/*
 * An empty class that declares no fields and no methods.
 */
package aws.model;

public class Banner {
}
