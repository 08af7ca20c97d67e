/*
 * 4x4 size variant, registered as its own component with inherited behaviour.
 */
package fennevio.apps.metawidget.services;

public class MetaWidgetProvider_4x4 extends MetaWidgetProvider {}
