/*
 * 3x1 size variant, registered as its own component with inherited behaviour.
 */
package fennevio.apps.metawidget.services;

public class MetaWidgetProvider_3x1 extends MetaWidgetProvider {}
