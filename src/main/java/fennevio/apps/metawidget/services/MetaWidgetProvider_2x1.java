/*
 * 2x1 size variant, registered as its own component with inherited behaviour.
 */
package fennevio.apps.metawidget.services;

public class MetaWidgetProvider_2x1 extends MetaWidgetProvider {}
