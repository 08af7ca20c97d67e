/*
 * Turns a field value into the text describe prints for masked fields.
 */
package tiny.lib.sorm;

public interface TypeConverter {

    String mask(Object input);

}
