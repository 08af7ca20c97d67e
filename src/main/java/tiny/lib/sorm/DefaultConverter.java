/*
 * Masking converter that prints a fixed placeholder no matter what value it gets.
 */
package tiny.lib.sorm;

public class DefaultConverter implements TypeConverter {

    public String mask(Object input) {
        return "<hidden>";
    }

}
