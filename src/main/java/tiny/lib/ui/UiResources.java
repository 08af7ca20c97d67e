/*
 * Maps symbolic names to fixed integer identifiers, grouped by kind into nested holder classes for
 * strings, view ids, layouts, drawables, styles, attributes and raw files, plus one group of
 * attribute arrays with matching index constants. No logic runs here: callers read a static field
 * and pass the number to whatever lookup accepts such ids. Every field is static final, so nothing
 * changes at run time, and each class has only a private constructor, so none can be instantiated.
 * The one ordering rule that matters is inside StylableAttrs, where each index constant must equal
 * the position of its attribute in the array its name starts with.
 */
package tiny.lib.ui;

/**
 * Silences warnings for members with no reference in the project and for spellings inside field
 * names, so names such as bracket_close or sw_thumbTextPadding raise no warnings.
 */
@SuppressWarnings({"unused", "SpellCheckingInspection"})
public final class UiResources {
	// The outer class has no fields or methods of its own; it only namespaces the nested holders,
	// which callers reach as UiResources.StringRes.ok, UiResources.IdRes.title and so on.
	private UiResources() {
		// prevent instantiation
	}
	
	
	// Identifiers of text entries. Fields are listed in name order and their values rise in the
	// same order, but with gaps (2131558435 is followed by 2131558437, and 2131558438 by
	// 2131558466), so no value can be computed from a neighbour or from its position in the list;
	// always use the named field. Every value lies between 2131558433 and 2131558627, a range that
	// no other holder here overlaps, so a bare number from this range can only be a StringRes
	// entry.
	public static final class StringRes {
		/**
		 * A private constructor on a final class means no instance or subclass can exist and the
		 * constants are reached only statically; every nested holder below repeats this pattern.
		 */
		private StringRes() {
			// prevent instantiation
		}
		
		
		/**
		 * Each field is a constant variable in the Java sense, a static final primitive with a
		 * literal initializer, so the compiler copies the number into every class that reads it. A
		 * changed value here reaches other classes only after they are recompiled too. The values
		 * sit close to Integer.MAX_VALUE (2147483647), so they are keys, not quantities: adding
		 * two of them, for example 2131558433 + 2131558434, overflows int.
		 */
		public static final int bottom = 2131558433;
		public static final int bracket_close = 2131558434;
		public static final int bracket_open = 2131558435;
		public static final int cancel = 2131558437;
		public static final int center = 2131558438;
		/**
		 * close jumps from 2131558438 to 2131558466; none of the numbers in between belongs to a
		 * StringRes field, so code must not walk a numeric range expecting to hit only declared
		 * strings.
		 */
		public static final int close = 2131558466;
		/**
		 * The four fmt_time entries hold the consecutive values 2131558474 to 2131558477 only
		 * because their names sort together; treat each as an independent key, not as a base plus
		 * an offset.
		 */
		public static final int fmt_time_hour_dec = 2131558474;
		public static final int fmt_time_hour_frac = 2131558475;
		public static final int fmt_time_minute = 2131558476;
		public static final int fmt_time_second = 2131558477;
		public static final int help_browser_title = 2131558478;
		public static final int hex = 2131558479;
		public static final int horizontal = 2131558481;
		public static final int label_more = 2131558484;
		public static final int left = 2131558485;
		public static final int left_arrow = 2131558486;
		/**
		 * Sixteen lib_log entries follow, with consecutive values 2131558487 to 2131558502. They
		 * are grouped only by their shared name prefix; no field or array here ties them together,
		 * so code that needs several of them must name each one.
		 */
		public static final int lib_log_appcrash_default_email = 2131558487;
		public static final int lib_log_appcrash_email_chooser_title = 2131558488;
		public static final int lib_log_appcrash_mail_subj_text = 2131558489;
		public static final int lib_log_appcrash_text_wtf = 2131558490;
		public static final int lib_log_crashdialog_button_close = 2131558491;
		public static final int lib_log_crashdialog_button_send_report = 2131558492;
		public static final int lib_log_crashdialog_button_view_report = 2131558493;
		public static final int lib_log_crashdialog_collecting_message = 2131558494;
		public static final int lib_log_crashdialog_description_hint = 2131558495;
		public static final int lib_log_crashdialog_description_missing = 2131558496;
		public static final int lib_log_crashdialog_message_appcrash = 2131558497;
		public static final int lib_log_crashdialog_message_appcrash_non_fatal = 2131558498;
		public static final int lib_log_crashdialog_title_appcrash = 2131558499;
		public static final int lib_log_crashdialog_title_appcrash_non_fatal = 2131558500;
		public static final int lib_log_notify_content_message = 2131558501;
		public static final int lib_log_notify_ticker_message = 2131558502;
		/**
		 * StringRes.library_btn_reset (2131558503) is a different number from
		 * IdRes.library_btn_reset (2131230832). Both are plain int, so the compiler does not
		 * complain when one is passed where the other is meant, and the wrong lookup only shows up
		 * at run time. The same trap applies to show_source, which exists in both holders as well.
		 */
		public static final int library_btn_reset = 2131558503;
		public static final int library_preview_of_color = 2131558504;
		public static final int license_company_name = 2131558505;
		public static final int license_privacy_url = 2131558506;
		/**
		 * The value jumps from 2131558506 to 2131558522 here; as elsewhere, the skipped numbers
		 * belong to no field in StringRes.
		 */
		public static final int number_picker_decrement = 2131558522;
		public static final int number_picker_increment = 2131558523;
		public static final int off = 2131558524;
		public static final int ok = 2131558525;
		public static final int original = 2131558526;
		public static final int pattern = 2131558527;
		public static final int pick_color = 2131558528;
		public static final int preview = 2131558529;
		public static final int regexp_editor = 2131558530;
		public static final int replace = 2131558532;
		public static final int result = 2131558533;
		public static final int right = 2131558535;
		public static final int right_arrow = 2131558536;
		/**
		 * The six s_ entries have consecutive values 2131558537 to 2131558542, but their order is
		 * alphabetical: byte, filesize, gbyte, kbyte, mbyte, tbyte. Picking a unit by adding an
		 * index to s_byte therefore goes wrong; s_byte + 2 is 2131558539, which is s_gbyte, not
		 * s_kbyte. Select each entry by its name.
		 */
		public static final int s_byte = 2131558537;
		public static final int s_filesize = 2131558538;
		public static final int s_gbyte = 2131558539;
		public static final int s_kbyte = 2131558540;
		public static final int s_mbyte = 2131558541;
		public static final int s_tbyte = 2131558542;
		public static final int select_alignment = 2131558544;
		/**
		 * StringRes.show_source (2131558546) and IdRes.show_source (2131230928) share a name but
		 * not a value; take care to use the holder that matches the kind of lookup.
		 */
		public static final int show_source = 2131558546;
		public static final int status_bar_notification_info_overflow = 2131558547;
		/**
		 * textOff and textOn are text identifiers. They are distinct from AttrRes.sw_textOff and
		 * AttrRes.sw_textOn (2130903351 and 2130903352), which are attribute identifiers, and from
		 * StylableAttrs.Switch_sw_textOff and Switch_sw_textOn (10 and 11), which are positions in
		 * the Switch array. All three pairs are ints, so mixing them compiles without error.
		 */
		public static final int textOff = 2131558574;
		public static final int textOn = 2131558575;
		/**
		 * The three time_picker entries are consecutive (2131558578 to 2131558580), followed by a
		 * gap up to top at 2131558614.
		 */
		public static final int time_picker_hours = 2131558578;
		public static final int time_picker_minutes = 2131558579;
		public static final int time_picker_seconds = 2131558580;
		public static final int top = 2131558614;
		public static final int vertical = 2131558621;
		/**
		 * The six vibrate_type entries, 2131558622 to 2131558627, end the string holder;
		 * 2131558627 is its largest value.
		 */
		public static final int vibrate_type_display_format = 2131558622;
		public static final int vibrate_type_label_enable = 2131558623;
		public static final int vibrate_type_label_pause_length = 2131558624;
		public static final int vibrate_type_label_pulse_length = 2131558625;
		public static final int vibrate_type_label_repeat_count = 2131558626;
		public static final int vibrate_type_none = 2131558627;
	}
	
	
	// Attribute arrays paired with index constants. Each int[] lists attribute identifiers in
	// ascending numeric order, and each constant named Array_attr gives the position of that
	// attribute inside the array named by its prefix. An index is only meaningful together with
	// its own array: SliderPreference_default_value and MetaPreference_android_title are both 0
	// but select different attributes. The arrays are public fields that are read directly.
	public static final class StylableAttrs {
		private StylableAttrs() {
			// prevent instantiation
		}
		
		
		/**
		 * Nineteen entries, positions 0 to 18. The last two values, 2130903219 and 2130903233, are
		 * AttrRes.hasStickyHeaders and AttrRes.isDrawingListUnderStickyHeader, which is why their
		 * index constants are 17 and 18. The first seventeen values are not among the AttrRes
		 * constants, and their index names carry an android_ prefix.
		 */
		public static final int[] StickyListHeadersListView = { 16842879, 16842965, 16842966, 16842967, 16842968, 16842969, 16842976, 16842987, 16843003, 16843004, 16843006, 16843009, 16843049, 16843050, 16843051, 16843302, 16843685, 2130903219, 2130903233 };
		/**
		 * Five entries that equal AttrRes.default_value, max_value, min_value, widget_prefix and
		 * widget_suffix, in that order. Ascending order is what places max_value (2130903262)
		 * before min_value (2130903266), which gives SliderPreference_max_value = 1 and
		 * SliderPreference_min_value = 2.
		 */
		public static final int[] SliderPreference = { 2130903172, 2130903262, 2130903266, 2130903412, 2130903413 };
		/**
		 * MetaPreference and MetaPreferenceGroup both start with 16843233, so
		 * MetaPreference_android_title and MetaPreferenceGroup_android_title are both 0. The group
		 * array has one element, so any index other than 0 is out of bounds for it.
		 */
		public static final int[] MetaPreference = { 16843233, 16843241, 16843245 };
		public static final int[] MetaPreferenceGroup = { 16843233 };
		/**
		 * Two entries, 16842930 and 16843256, at positions 0 and 1. Neither value is an AttrRes
		 * constant, and both index names carry the android_ prefix.
		 */
		public static final int[] MetaListPreference = { 16842930, 16843256 };
		/**
		 * Six entries equal to AttrRes.fontProviderAuthority through AttrRes.fontProviderQuery
		 * (2130903208 to 2130903213). Their order matches both numerically and alphabetically, so
		 * FontFamily_fontProviderAuthority is 0 and FontFamily_fontProviderQuery is 5.
		 */
		public static final int[] FontFamily = { 2130903208, 2130903209, 2130903210, 2130903211, 2130903212, 2130903213 };
		/**
		 * The first three values are not AttrRes constants and are indexed by the android_ names.
		 * Positions 3 to 5 hold AttrRes.font, fontStyle and fontWeight (2130903206, 2130903214,
		 * 2130903215). FontFamilyFont_android_fontWeight (1) and FontFamilyFont_fontWeight (5)
		 * therefore select different attributes despite similar names, and reading one slot for
		 * the other returns the wrong value.
		 */
		public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 2130903206, 2130903214, 2130903215 };
		/**
		 * Fifteen entries. Positions 0 to 7 hold values that are not AttrRes constants (16842901
		 * to 16842907, then 16843692). Positions 8 to 14 hold AttrRes.sw_switchMinWidth through
		 * AttrRes.sw_track (2130903349 to 2130903355). For example, Switch_sw_thumb = 12 selects
		 * the thirteenth element, 2130903353, which equals AttrRes.sw_thumb. AttrRes.switchStyle
		 * is not in this array.
		 */
		public static final int[] Switch = { 16842901, 16842902, 16842903, 16842904, 16842905, 16842906, 16842907, 16843692, 2130903349, 2130903350, 2130903351, 2130903352, 2130903353, 2130903354, 2130903355 };
		/**
		 * Seven entries. AttrRes.allowSpaceInTag (2130903107) has the smallest value and so sits
		 * at position 0, ahead of tagsBackground through tagsTextSize (2130903364 to 2130903369)
		 * at positions 1 to 6.
		 */
		public static final int[] TagsEditText = { 2130903107, 2130903364, 2130903365, 2130903366, 2130903367, 2130903368, 2130903369 };
		
		/**
		 * The index constants start here. Because every array is sorted ascending, adding an
		 * attribute to an array shifts each later element by one, and every index constant past
		 * the insertion point must be renumbered to match. An index left stale silently reads the
		 * neighbouring attribute instead of failing; one that ends up past the end of the array
		 * throws ArrayIndexOutOfBoundsException.
		 */
		public static final int StickyListHeadersListView_android_scrollbarStyle = 0;
		public static final int StickyListHeadersListView_android_padding = 1;
		public static final int StickyListHeadersListView_android_paddingLeft = 2;
		public static final int StickyListHeadersListView_android_paddingTop = 3;
		public static final int StickyListHeadersListView_android_paddingRight = 4;
		public static final int StickyListHeadersListView_android_paddingBottom = 5;
		public static final int StickyListHeadersListView_android_fadingEdgeLength = 6;
		public static final int StickyListHeadersListView_android_clipToPadding = 7;
		public static final int StickyListHeadersListView_android_listSelector = 8;
		public static final int StickyListHeadersListView_android_drawSelectorOnTop = 9;
		public static final int StickyListHeadersListView_android_scrollingCache = 10;
		public static final int StickyListHeadersListView_android_cacheColorHint = 11;
		public static final int StickyListHeadersListView_android_divider = 12;
		public static final int StickyListHeadersListView_android_dividerHeight = 13;
		public static final int StickyListHeadersListView_android_choiceMode = 14;
		public static final int StickyListHeadersListView_android_fastScrollEnabled = 15;
		public static final int StickyListHeadersListView_android_requiresFadingEdge = 16;
		/**
		 * The only two StickyListHeadersListView positions without the android_ prefix. They match
		 * the two largest values in the array, which is why they come last.
		 */
		public static final int StickyListHeadersListView_hasStickyHeaders = 17;
		public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader = 18;
		/**
		 * Positions 0 to 4 of SliderPreference. They follow the numeric order of the AttrRes
		 * values, which here happens to be alphabetical.
		 */
		public static final int SliderPreference_default_value = 0;
		public static final int SliderPreference_max_value = 1;
		public static final int SliderPreference_min_value = 2;
		public static final int SliderPreference_widget_prefix = 3;
		public static final int SliderPreference_widget_suffix = 4;
		/**
		 * MetaPreference positions 0 to 2 correspond to 16843233, 16843241 and 16843245 in that
		 * ascending order.
		 */
		public static final int MetaPreference_android_title = 0;
		public static final int MetaPreference_android_summary = 1;
		public static final int MetaPreference_android_defaultValue = 2;
		/**
		 * The only index for MetaPreferenceGroup; the value 0 refers to the single element
		 * 16843233.
		 */
		public static final int MetaPreferenceGroup_android_title = 0;
		/**
		 * Positions 0 and 1 of MetaListPreference, for 16842930 and 16843256 respectively.
		 */
		public static final int MetaListPreference_android_entries = 0;
		public static final int MetaListPreference_android_entryValues = 1;
		/**
		 * FontFamily positions 0 to 5; each equals its AttrRes value minus 2130903208, but that
		 * relation holds only because these six attributes are consecutive, so it should not be
		 * used in place of the constants.
		 */
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		/**
		 * Positions 0 to 2 go to the android_ entries because their values (16844082, 16844083,
		 * 16844095) are smaller than any AttrRes value. Position 1 is android_fontWeight and 2 is
		 * android_fontStyle, which is the reverse of the order of the unprefixed pair at 4 and 5.
		 */
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_font = 3;
		public static final int FontFamilyFont_fontStyle = 4;
		public static final int FontFamilyFont_fontWeight = 5;
		/**
		 * Positions 0 to 7 follow the first eight array values in ascending order;
		 * Switch_android_fontFamily is 7 because 16843692 is the largest of those eight values.
		 */
		public static final int Switch_android_textSize = 0;
		public static final int Switch_android_typeface = 1;
		public static final int Switch_android_textStyle = 2;
		public static final int Switch_android_textColor = 3;
		public static final int Switch_android_textColorHighlight = 4;
		public static final int Switch_android_textColorHint = 5;
		public static final int Switch_android_textColorLink = 6;
		public static final int Switch_android_fontFamily = 7;
		/**
		 * The seven sw_ positions, 8 to 14, in the same order as AttrRes.sw_switchMinWidth through
		 * sw_track. Switch_sw_textOff and Switch_sw_textOn (10 and 11) are positions, not text or
		 * attribute identifiers.
		 */
		public static final int Switch_sw_switchMinWidth = 8;
		public static final int Switch_sw_switchPadding = 9;
		public static final int Switch_sw_textOff = 10;
		public static final int Switch_sw_textOn = 11;
		public static final int Switch_sw_thumb = 12;
		public static final int Switch_sw_thumbTextPadding = 13;
		public static final int Switch_sw_track = 14;
		/**
		 * TagsEditText positions 0 to 6. allowSpaceInTag comes first numerically even though its
		 * AttrRes value is far below the tags entries.
		 */
		public static final int TagsEditText_allowSpaceInTag = 0;
		public static final int TagsEditText_tagsBackground = 1;
		public static final int TagsEditText_tagsCloseImageLeft = 2;
		public static final int TagsEditText_tagsCloseImagePadding = 3;
		public static final int TagsEditText_tagsCloseImageRight = 4;
		public static final int TagsEditText_tagsTextColor = 5;
		public static final int TagsEditText_tagsTextSize = 6;
	}
	
	
	// View identifiers, 2131230727 to 2131230960. Names are sorted by character code, so uppercase
	// letters come before the underscore: actionBar precedes action_container, and dialogText
	// precedes dialog_bottom_separator. Values rise in that order with gaps, so no id can be
	// derived from another.
	public static final class IdRes {
		private IdRes() {
			// prevent instantiation
		}
		
		
		/**
		 * actionBar (2131230727) and action_container (2131230735) are separate ids; the
		 * camel-case and underscore spellings are not variants of one another.
		 */
		public static final int actionBar = 2131230727;
		public static final int action_container = 2131230735;
		public static final int action_divider = 2131230737;
		public static final int action_image = 2131230738;
		public static final int action_text = 2131230744;
		public static final int actions = 2131230745;
		public static final int alpha_color_picker = 2131230750;
		public static final int async = 2131230752;
		public static final int blocking = 2131230754;
		public static final int button_edit_left = 2131230767;
		public static final int button_edit_right = 2131230768;
		public static final int button_insert_pattern = 2131230769;
		public static final int button_insert_replace = 2131230770;
		public static final int button_replace_left = 2131230771;
		public static final int button_replace_right = 2131230772;
		/**
		 * check, check_box and check_enable are three different ids with consecutive values
		 * 2131230778 to 2131230780; code has to use the one that matches the actual view.
		 */
		public static final int check = 2131230778;
		public static final int check_box = 2131230779;
		public static final int check_enable = 2131230780;
		public static final int chronometer = 2131230782;
		public static final int content = 2131230786;
		public static final int customTimePicker = 2131230790;
		/**
		 * dialogText and dialogTitle (2131230793, 2131230794) are distinct from dialog_title
		 * (2131230803) and from dialog_message (2131230802). Passing dialogTitle where
		 * dialog_title is meant compiles but names a different id.
		 */
		public static final int dialogText = 2131230793;
		public static final int dialogTitle = 2131230794;
		public static final int dialog_bottom_separator = 2131230795;
		/**
		 * The three dialog_button ids are negative, neutral and positive in alphabetical order,
		 * with values 2131230797 to 2131230799, so their numeric order carries no meaning of its
		 * own.
		 */
		public static final int dialog_button_bar = 2131230796;
		public static final int dialog_button_negative = 2131230797;
		public static final int dialog_button_neutral = 2131230798;
		public static final int dialog_button_positive = 2131230799;
		public static final int dialog_content = 2131230800;
		public static final int dialog_layout = 2131230801;
		public static final int dialog_message = 2131230802;
		public static final int dialog_title = 2131230803;
		public static final int dialog_title_icon = 2131230804;
		public static final int dialog_title_text = 2131230805;
		public static final int dialog_top_separator = 2131230806;
		public static final int forever = 2131230817;
		public static final int gravity_board = 2131230818;
		public static final int icon = 2131230821;
		public static final int icon_group = 2131230823;
		public static final int image = 2131230825;
		public static final int imageLeft = 2131230826;
		public static final int imageRight = 2131230827;
		public static final int info = 2131230828;
		public static final int italic = 2131230829;
		/**
		 * IdRes.library_btn_reset (2131230832) is the view-id counterpart of
		 * StringRes.library_btn_reset (2131558503); the two are never interchangeable.
		 */
		public static final int library_btn_reset = 2131230832;
		public static final int library_color_hex = 2131230833;
		public static final int library_color_hsv_alpha = 2131230834;
		public static final int library_color_hsv_hue = 2131230835;
		public static final int library_color_hsv_value = 2131230836;
		public static final int library_color_value = 2131230837;
		public static final int library_edit_value = 2131230838;
		/**
		 * Ten library_gravity_dialog ids, 2131230839 to 2131230848: six btn_ entries for the horz
		 * and vert sides, then a group and a panel for each side. Because they sort by name,
		 * horz_left follows horz_center, so their values do not run from left to right.
		 */
		public static final int library_gravity_dialog_btn_horz_center = 2131230839;
		public static final int library_gravity_dialog_btn_horz_left = 2131230840;
		public static final int library_gravity_dialog_btn_horz_right = 2131230841;
		public static final int library_gravity_dialog_btn_vert_bottom = 2131230842;
		public static final int library_gravity_dialog_btn_vert_center = 2131230843;
		public static final int library_gravity_dialog_btn_vert_top = 2131230844;
		public static final int library_gravity_dialog_horz_group = 2131230845;
		public static final int library_gravity_dialog_horz_panel = 2131230846;
		public static final int library_gravity_dialog_vert_group = 2131230847;
		public static final int library_gravity_dialog_vert_panel = 2131230848;
		public static final int library_image_res = 2131230849;
		public static final int library_image_res_disable = 2131230850;
		public static final int library_seek_value = 2131230851;
		public static final int library_widget_frame_inner = 2131230852;
		public static final int library_widget_frame_outer = 2131230853;
		/**
		 * library_widget_gravity_board (2131230854) and library_widget_gravity_board_disabler
		 * (2131230855) differ from the plain gravity_board id (2131230818) earlier in the list.
		 */
		public static final int library_widget_gravity_board = 2131230854;
		public static final int library_widget_gravity_board_disabler = 2131230855;
		public static final int library_widget_prefix = 2131230856;
		public static final int library_widget_suffix = 2131230857;
		public static final int library_widget_value = 2131230858;
		public static final int line1 = 2131230859;
		public static final int line3 = 2131230860;
		/**
		 * message (2131230872) is a separate id from dialog_message (2131230802).
		 */
		public static final int message = 2131230872;
		public static final int meta_settings_button = 2131230873;
		public static final int meta_widget_image = 2131230874;
		public static final int normal = 2131230879;
		public static final int notification_background = 2131230880;
		public static final int notification_main_column = 2131230881;
		public static final int notification_main_column_container = 2131230882;
		public static final int original_text = 2131230884;
		public static final int pattern_edit_text = 2131230886;
		/**
		 * prefView (2131230887) and pref_custom_view (2131230888) are two ids with adjacent
		 * values; code must use whichever one the view actually carries.
		 */
		public static final int prefView = 2131230887;
		public static final int pref_custom_view = 2131230888;
		public static final int preview_panel = 2131230889;
		public static final int preview_text = 2131230890;
		public static final int progress = 2131230891;
		public static final int radio = 2131230895;
		public static final int regex_editor = 2131230896;
		public static final int replace_edit_text = 2131230897;
		public static final int right_icon = 2131230900;
		public static final int right_side = 2131230901;
		/**
		 * The three seek_ ids (2131230916 to 2131230918) and the three text_ ids (2131230949 to
		 * 2131230951) share the suffixes pause_length, pulse_length and repeat_count. No field
		 * links a seek_ id to its text_ id, and the numeric distance between them is not fixed, so
		 * code that pairs them must name both fields.
		 */
		public static final int seek_pause_length = 2131230916;
		public static final int seek_pulse_length = 2131230917;
		public static final int seek_repeat_count = 2131230918;
		public static final int seeks_group = 2131230921;
		public static final int settings_button = 2131230923;
		/**
		 * IdRes.show_source, distinct from StringRes.show_source, which has a different value.
		 */
		public static final int show_source = 2131230928;
		public static final int spinnerItemMainText = 2131230931;
		public static final int spinnerItemSubText = 2131230932;
		public static final int tag_transition_group = 2131230943;
		public static final int text = 2131230944;
		public static final int text2 = 2131230945;
		public static final int text_line = 2131230948;
		public static final int text_pause_length = 2131230949;
		public static final int text_pulse_length = 2131230950;
		public static final int text_repeat_count = 2131230951;
		/**
		 * time and title are adjacent (2131230952, 2131230953); tv_title (2131230960) is yet
		 * another id, distinct from title and from dialog_title.
		 */
		public static final int time = 2131230952;
		public static final int title = 2131230953;
		public static final int tv_summary = 2131230959;
		public static final int tv_title = 2131230960;
	}
	
	
	// Layout identifiers, 2131361819 to 2131361909, ascending in name order with gaps.
	public static final class LayoutRes {
		private LayoutRes() {
			// prevent instantiation
		}
		
		
		public static final int action_bar_switch = 2131361819;
		public static final int alert_dialog = 2131361820;
		/**
		 * The three base meta_pref layouts are consecutive (2131361823 to 2131361825) but sort by
		 * name, so grouped, plain and switch do not appear in any other order.
		 */
		public static final int base_grouped_meta_pref = 2131361823;
		public static final int base_meta_pref = 2131361824;
		public static final int base_switch_meta_pref = 2131361825;
		public static final int help_activity = 2131361829;
		/**
		 * Six list_item_2 variants, 2131361835 to 2131361840, in alphabetical order: plain, image,
		 * image_multi_choice, image_single_choice, multi_choice, single_choice. list_item_2 + 1 is
		 * therefore list_item_2_image, not a choice variant; select each one by its name.
		 */
		public static final int list_item_2 = 2131361835;
		public static final int list_item_2_image = 2131361836;
		public static final int list_item_2_image_multi_choice = 2131361837;
		public static final int list_item_2_image_single_choice = 2131361838;
		public static final int list_item_2_multi_choice = 2131361839;
		public static final int list_item_2_single_choice = 2131361840;
		public static final int meta_image_widget = 2131361848;
		public static final int meta_list_preference_widget = 2131361849;
		public static final int meta_separator_horizontal = 2131361850;
		/**
		 * The notification layouts are not consecutive: the values run 2131361851, 2131361852,
		 * then jump to 2131361859 and 2131361864.
		 */
		public static final int notification_action = 2131361851;
		public static final int notification_action_tombstone = 2131361852;
		public static final int notification_template_custom_big = 2131361859;
		public static final int notification_template_icon_group = 2131361860;
		public static final int notification_template_part_chronometer = 2131361864;
		public static final int notification_template_part_time = 2131361865;
		/**
		 * Fourteen preference_ layouts, 2131361869 to 2131361890, with gaps after
		 * preference_color_picker_widget and preference_image_widget. For each feature the dialog
		 * and widget layouts are separate entries.
		 */
		public static final int preference_color_picker_dialog = 2131361869;
		public static final int preference_color_picker_widget = 2131361870;
		public static final int preference_gravity_board = 2131361874;
		public static final int preference_gravity_dialog = 2131361875;
		public static final int preference_gravity_widget = 2131361876;
		public static final int preference_image_widget = 2131361877;
		public static final int preference_regex_dialog = 2131361883;
		public static final int preference_regex_dialog_item = 2131361884;
		public static final int preference_regex_editor = 2131361885;
		public static final int preference_simple_color_picker_dialog = 2131361886;
		public static final int preference_slider_dialog = 2131361887;
		public static final int preference_slider_widget = 2131361888;
		public static final int preference_time_picker_dialog = 2131361889;
		/**
		 * preference_vibratetype2_dialog (2131361890) and vibratetype_settings (2131361906) are
		 * unrelated fields despite their similar names.
		 */
		public static final int preference_vibratetype2_dialog = 2131361890;
		public static final int progress_dialog = 2131361896;
		public static final int title_spinner_item = 2131361904;
		public static final int title_spinner_item_dropdown = 2131361905;
		public static final int vibratetype_settings = 2131361906;
		/**
		 * wmsg_dialog holds 2131361909, the largest layout value.
		 */
		public static final int wmsg_dialog = 2131361909;
	}
	
	
	// Drawable identifiers, the largest holder, 2131165184 to 2131165566, ascending in name order
	// with gaps such as 2131165189 to 2131165273.
	public static final class DrawableRes {
		private DrawableRes() {
			// prevent instantiation
		}
		
		
		/**
		 * Many entries come in _dark/_light pairs with consecutive values, such as
		 * ab_button_selector_dark 2131165184 and _light 2131165185. The pattern is not general,
		 * though: btn_check_off_holo, dialog_middle_holo, list_focused_holo, oval and
		 * ic_ab_link_holo_light have no matching partner. Choose a theme variant by name, not by
		 * arithmetic on a value.
		 */
		public static final int ab_button_selector_dark = 2131165184;
		public static final int ab_button_selector_light = 2131165185;
		public static final int ab_tab_selector_dark = 2131165186;
		public static final int ab_tab_selector_light = 2131165187;
		public static final int ab_transparent_dark_holo = 2131165188;
		public static final int ab_transparent_light_holo = 2131165189;
		public static final int action_bar_ruler = 2131165273;
		public static final int background_holo_dark = 2131165274;
		public static final int background_holo_light = 2131165275;
		public static final int bg_color_picker_preference = 2131165276;
		public static final int bg_color_picker_preference_full = 2131165277;
		/**
		 * Seven bg_tip entries with consecutive values 2131165278 to 2131165284; down_ entries
		 * come before floating and up_ entries by name order alone.
		 */
		public static final int bg_tip_down_center = 2131165278;
		public static final int bg_tip_down_left = 2131165279;
		public static final int bg_tip_down_right = 2131165280;
		public static final int bg_tip_floating = 2131165281;
		public static final int bg_tip_up_center = 2131165282;
		public static final int bg_tip_up_left = 2131165283;
		public static final int bg_tip_up_right = 2131165284;
		public static final int bottom_bar = 2131165285;
		/**
		 * The btn_check entries split into off and on halves, each with state words such as
		 * disabled, focused and pressed, plus btn_check_off_holo and btn_check_on_holo without a
		 * theme suffix. The unsuffixed ones sit between focused_holo_light and holo_dark in the
		 * list because of name sorting.
		 */
		public static final int btn_check_off_disabled_focused_holo_dark = 2131165286;
		public static final int btn_check_off_disabled_focused_holo_light = 2131165287;
		public static final int btn_check_off_disabled_holo_dark = 2131165288;
		public static final int btn_check_off_disabled_holo_light = 2131165289;
		public static final int btn_check_off_focused_holo_dark = 2131165290;
		public static final int btn_check_off_focused_holo_light = 2131165291;
		public static final int btn_check_off_holo = 2131165292;
		public static final int btn_check_off_holo_dark = 2131165293;
		public static final int btn_check_off_holo_light = 2131165294;
		public static final int btn_check_off_pressed_holo_dark = 2131165295;
		public static final int btn_check_off_pressed_holo_light = 2131165296;
		public static final int btn_check_on_disabled_focused_holo_dark = 2131165297;
		public static final int btn_check_on_disabled_focused_holo_light = 2131165298;
		public static final int btn_check_on_disabled_holo_dark = 2131165299;
		public static final int btn_check_on_disabled_holo_light = 2131165300;
		public static final int btn_check_on_focused_holo_dark = 2131165301;
		public static final int btn_check_on_focused_holo_light = 2131165302;
		public static final int btn_check_on_holo = 2131165303;
		public static final int btn_check_on_holo_dark = 2131165304;
		public static final int btn_check_on_holo_light = 2131165305;
		public static final int btn_check_on_pressed_holo_dark = 2131165306;
		public static final int btn_check_on_pressed_holo_light = 2131165307;
		public static final int btn_checkbox_holo_dark = 2131165308;
		public static final int btn_checkbox_holo_light = 2131165309;
		public static final int btn_code_lock_default_holo = 2131165310;
		public static final int btn_code_lock_touched_holo = 2131165311;
		public static final int btn_default_disabled_focused_holo_dark = 2131165312;
		public static final int btn_default_disabled_focused_holo_light = 2131165313;
		public static final int btn_default_disabled_holo_dark = 2131165314;
		public static final int btn_default_disabled_holo_light = 2131165315;
		public static final int btn_default_focused_holo_dark = 2131165316;
		public static final int btn_default_focused_holo_light = 2131165317;
		public static final int btn_default_holo_dark = 2131165318;
		public static final int btn_default_holo_light = 2131165319;
		public static final int btn_default_normal_holo_dark = 2131165320;
		public static final int btn_default_normal_holo_light = 2131165321;
		public static final int btn_default_pressed_holo_dark = 2131165322;
		public static final int btn_default_pressed_holo_light = 2131165323;
		/**
		 * btn_radio_holo_dark and _light (2131165324, 2131165325) precede every btn_radio_off and
		 * btn_radio_on entry because holo sorts before off and on.
		 */
		public static final int btn_radio_holo_dark = 2131165324;
		public static final int btn_radio_holo_light = 2131165325;
		public static final int btn_radio_off_disabled_focused_holo_dark = 2131165326;
		public static final int btn_radio_off_disabled_focused_holo_light = 2131165327;
		public static final int btn_radio_off_disabled_holo_dark = 2131165328;
		public static final int btn_radio_off_disabled_holo_light = 2131165329;
		public static final int btn_radio_off_focused_holo_dark = 2131165330;
		public static final int btn_radio_off_focused_holo_light = 2131165331;
		public static final int btn_radio_off_holo = 2131165332;
		public static final int btn_radio_off_holo_dark = 2131165333;
		public static final int btn_radio_off_holo_light = 2131165334;
		public static final int btn_radio_off_pressed_holo_dark = 2131165335;
		public static final int btn_radio_off_pressed_holo_light = 2131165336;
		public static final int btn_radio_on_disabled_focused_holo_dark = 2131165337;
		public static final int btn_radio_on_disabled_focused_holo_light = 2131165338;
		public static final int btn_radio_on_disabled_holo_dark = 2131165339;
		public static final int btn_radio_on_disabled_holo_light = 2131165340;
		public static final int btn_radio_on_focused_holo_dark = 2131165341;
		public static final int btn_radio_on_focused_holo_light = 2131165342;
		public static final int btn_radio_on_holo_dark = 2131165343;
		public static final int btn_radio_on_holo_light = 2131165344;
		public static final int btn_radio_on_pressed_holo_dark = 2131165345;
		public static final int btn_radio_on_pressed_holo_light = 2131165346;
		public static final int btn_rating_star_off_focused_holo_dark = 2131165347;
		public static final int btn_rating_star_off_focused_holo_light = 2131165348;
		public static final int btn_rating_star_off_normal_holo_dark = 2131165349;
		public static final int btn_rating_star_off_normal_holo_light = 2131165350;
		public static final int btn_rating_star_off_pressed_holo_dark = 2131165351;
		public static final int btn_rating_star_off_pressed_holo_light = 2131165352;
		public static final int btn_rating_star_on_focused_holo_dark = 2131165353;
		public static final int btn_rating_star_on_focused_holo_light = 2131165354;
		public static final int btn_rating_star_on_normal_holo_dark = 2131165355;
		public static final int btn_rating_star_on_normal_holo_light = 2131165356;
		public static final int btn_rating_star_on_pressed_holo_dark = 2131165357;
		public static final int btn_rating_star_on_pressed_holo_light = 2131165358;
		/**
		 * The btn_toggle entries follow the same layout as btn_check and btn_radio: two themed
		 * base entries, then off and on states, each with _dark and _light variants.
		 */
		public static final int btn_toggle_holo_dark = 2131165359;
		public static final int btn_toggle_holo_light = 2131165360;
		public static final int btn_toggle_off_disabled_focused_holo_dark = 2131165361;
		public static final int btn_toggle_off_disabled_focused_holo_light = 2131165362;
		public static final int btn_toggle_off_disabled_holo_dark = 2131165363;
		public static final int btn_toggle_off_disabled_holo_light = 2131165364;
		public static final int btn_toggle_off_focused_holo_dark = 2131165365;
		public static final int btn_toggle_off_focused_holo_light = 2131165366;
		public static final int btn_toggle_off_normal_holo_dark = 2131165367;
		public static final int btn_toggle_off_normal_holo_light = 2131165368;
		public static final int btn_toggle_off_pressed_holo_dark = 2131165369;
		public static final int btn_toggle_off_pressed_holo_light = 2131165370;
		public static final int btn_toggle_on_disabled_focused_holo_dark = 2131165371;
		public static final int btn_toggle_on_disabled_focused_holo_light = 2131165372;
		public static final int btn_toggle_on_disabled_holo_dark = 2131165373;
		public static final int btn_toggle_on_disabled_holo_light = 2131165374;
		public static final int btn_toggle_on_focused_holo_dark = 2131165375;
		public static final int btn_toggle_on_focused_holo_light = 2131165376;
		public static final int btn_toggle_on_normal_holo_dark = 2131165377;
		public static final int btn_toggle_on_normal_holo_light = 2131165378;
		public static final int btn_toggle_on_pressed_holo_dark = 2131165379;
		public static final int btn_toggle_on_pressed_holo_light = 2131165380;
		/**
		 * The four color_ entries are consecutive (2131165384 to 2131165387); color_seekselector
		 * and color_seekselector_flip are separate drawables.
		 */
		public static final int color_hue = 2131165384;
		public static final int color_seekselector = 2131165385;
		public static final int color_seekselector_flip = 2131165386;
		public static final int color_selector = 2131165387;
		public static final int dialog_bottom_holo_dark = 2131165388;
		public static final int dialog_bottom_holo_light = 2131165389;
		public static final int dialog_full_holo_dark = 2131165390;
		public static final int dialog_full_holo_light = 2131165391;
		public static final int dialog_middle_holo = 2131165392;
		public static final int dialog_middle_holo_dark = 2131165393;
		public static final int dialog_middle_holo_light = 2131165394;
		public static final int dialog_top_holo_dark = 2131165395;
		public static final int dialog_top_holo_light = 2131165396;
		public static final int edit_text_holo_dark = 2131165397;
		public static final int edit_text_holo_light = 2131165398;
		/**
		 * frame_shape and frame_shape_disabled are adjacent values but separate drawables; code
		 * switching on enabled state must reference both.
		 */
		public static final int frame_shape = 2131165399;
		public static final int frame_shape_disabled = 2131165400;
		public static final int ic_ab_back_holo_dark = 2131165401;
		public static final int ic_ab_back_holo_light = 2131165402;
		public static final int ic_ab_link_holo_light = 2131165403;
		public static final int ic_cab_done_holo_dark = 2131165416;
		public static final int ic_cab_done_holo_light = 2131165417;
		public static final int ic_dialog_info = 2131165418;
		/**
		 * Four ic_gravity entries, 2131165419 to 2131165422. They are unrelated to
		 * IdRes.gravity_board and LayoutRes.preference_gravity_board despite sharing words, since
		 * each lives in its own holder.
		 */
		public static final int ic_gravity_board = 2131165419;
		public static final int ic_gravity_board_horizontal = 2131165420;
		public static final int ic_gravity_board_vertical = 2131165421;
		public static final int ic_gravity_thumb = 2131165422;
		public static final int indicator_code_lock_drag_direction_green_up_holo = 2131165426;
		public static final int indicator_code_lock_drag_direction_red_up_holo = 2131165427;
		public static final int indicator_code_lock_point_area_answer_holo = 2131165428;
		public static final int indicator_code_lock_point_area_default_holo = 2131165429;
		public static final int list_divider_holo_dark = 2131165430;
		public static final int list_divider_holo_light = 2131165431;
		public static final int list_focused_holo = 2131165432;
		public static final int list_longpressed_holo = 2131165433;
		public static final int list_pressed_holo_dark = 2131165434;
		public static final int list_pressed_holo_light = 2131165435;
		public static final int list_section_header_holo_dark = 2131165436;
		public static final int list_section_header_holo_light = 2131165437;
		public static final int list_selector_background_transition_holo_dark = 2131165438;
		public static final int list_selector_background_transition_holo_light = 2131165439;
		public static final int list_selector_disabled_holo_dark = 2131165440;
		public static final int list_selector_disabled_holo_light = 2131165441;
		public static final int list_selector_holo_dark = 2131165442;
		public static final int list_selector_holo_light = 2131165443;
		public static final int menu_dropdown_panel_holo_dark = 2131165444;
		public static final int menu_dropdown_panel_holo_light = 2131165445;
		/**
		 * Six meta_preference_settings entries sorted by name: dark, disabled_dark,
		 * disabled_light, light, normal_dark, normal_light. Adding one to
		 * meta_preference_settings_dark (2131165447) gives 2131165448, which is disabled_dark, not
		 * the light variant, which shows why pairs must be looked up by name.
		 */
		public static final int meta_preference_settings_dark = 2131165447;
		public static final int meta_preference_settings_disabled_dark = 2131165448;
		public static final int meta_preference_settings_disabled_light = 2131165449;
		public static final int meta_preference_settings_light = 2131165450;
		public static final int meta_preference_settings_normal_dark = 2131165451;
		public static final int meta_preference_settings_normal_light = 2131165452;
		/**
		 * Eleven notification entries plus notify_panel_notification_icon_bg, with consecutive
		 * values 2131165453 to 2131165464.
		 */
		public static final int notification_action_background = 2131165453;
		public static final int notification_bg = 2131165454;
		public static final int notification_bg_low = 2131165455;
		public static final int notification_bg_low_normal = 2131165456;
		public static final int notification_bg_low_pressed = 2131165457;
		public static final int notification_bg_normal = 2131165458;
		public static final int notification_bg_normal_pressed = 2131165459;
		public static final int notification_icon_background = 2131165460;
		public static final int notification_template_icon_bg = 2131165461;
		public static final int notification_template_icon_low_bg = 2131165462;
		public static final int notification_tile_bg = 2131165463;
		public static final int notify_panel_notification_icon_bg = 2131165464;
		public static final int oval = 2131165465;
		public static final int progress_bg_holo_dark = 2131165467;
		public static final int progress_bg_holo_light = 2131165468;
		public static final int progress_horizontal_holo_dark = 2131165469;
		public static final int progress_horizontal_holo_light = 2131165470;
		public static final int progress_indeterminate_horizontal_holo = 2131165471;
		public static final int progress_large_holo = 2131165472;
		public static final int progress_medium_holo = 2131165473;
		public static final int progress_primary_holo_dark = 2131165474;
		public static final int progress_primary_holo_light = 2131165475;
		public static final int progress_secondary_holo_dark = 2131165476;
		public static final int progress_secondary_holo_light = 2131165477;
		public static final int progress_small_holo = 2131165478;
		/**
		 * Eight numbered progressbar_indeterminate entries, holo1 to holo8, with consecutive
		 * values 2131165479 to 2131165486; these are the only such numbered entries here.
		 */
		public static final int progressbar_indeterminate_holo1 = 2131165479;
		public static final int progressbar_indeterminate_holo2 = 2131165480;
		public static final int progressbar_indeterminate_holo3 = 2131165481;
		public static final int progressbar_indeterminate_holo4 = 2131165482;
		public static final int progressbar_indeterminate_holo5 = 2131165483;
		public static final int progressbar_indeterminate_holo6 = 2131165484;
		public static final int progressbar_indeterminate_holo7 = 2131165485;
		public static final int progressbar_indeterminate_holo8 = 2131165486;
		/**
		 * rate_star entries run big then small, and within each size half, off, on, in
		 * alphabetical order, all with _dark and _light variants.
		 */
		public static final int rate_star_big_half_holo_dark = 2131165487;
		public static final int rate_star_big_half_holo_light = 2131165488;
		public static final int rate_star_big_off_holo_dark = 2131165489;
		public static final int rate_star_big_off_holo_light = 2131165490;
		public static final int rate_star_big_on_holo_dark = 2131165491;
		public static final int rate_star_big_on_holo_light = 2131165492;
		public static final int rate_star_small_half_holo_dark = 2131165493;
		public static final int rate_star_small_half_holo_light = 2131165494;
		public static final int rate_star_small_off_holo_dark = 2131165495;
		public static final int rate_star_small_off_holo_light = 2131165496;
		public static final int rate_star_small_on_holo_dark = 2131165497;
		public static final int rate_star_small_on_holo_light = 2131165498;
		public static final int ratingbar_full_empty_holo_dark = 2131165499;
		public static final int ratingbar_full_empty_holo_light = 2131165500;
		public static final int ratingbar_full_filled_holo_dark = 2131165501;
		public static final int ratingbar_full_filled_holo_light = 2131165502;
		public static final int ratingbar_full_holo_dark = 2131165503;
		public static final int ratingbar_full_holo_light = 2131165504;
		public static final int ratingbar_holo_dark = 2131165505;
		public static final int ratingbar_holo_light = 2131165506;
		public static final int ratingbar_small_holo_dark = 2131165507;
		public static final int ratingbar_small_holo_light = 2131165508;
		public static final int scrubber_control_disabled_holo = 2131165509;
		public static final int scrubber_control_focused_holo = 2131165510;
		public static final int scrubber_control_normal_holo = 2131165511;
		public static final int scrubber_control_pressed_holo = 2131165512;
		public static final int scrubber_control_selector_holo = 2131165513;
		public static final int scrubber_primary_holo = 2131165514;
		public static final int scrubber_progress_horizontal_holo_dark = 2131165515;
		public static final int scrubber_progress_horizontal_holo_light = 2131165516;
		public static final int scrubber_secondary_holo = 2131165517;
		public static final int scrubber_track_holo_dark = 2131165518;
		public static final int scrubber_track_holo_light = 2131165519;
		/**
		 * spinner_16, spinner_48 and spinner_76 each have an inner and an outer entry with no
		 * theme suffix, unlike the spinner_background and spinner state entries that follow.
		 */
		public static final int spinner_16_inner_holo = 2131165520;
		public static final int spinner_16_outer_holo = 2131165521;
		public static final int spinner_48_inner_holo = 2131165522;
		public static final int spinner_48_outer_holo = 2131165523;
		public static final int spinner_76_inner_holo = 2131165524;
		public static final int spinner_76_outer_holo = 2131165525;
		public static final int spinner_background_holo_dark = 2131165526;
		public static final int spinner_background_holo_light = 2131165527;
		public static final int spinner_default_holo_dark = 2131165528;
		public static final int spinner_default_holo_light = 2131165529;
		public static final int spinner_disabled_holo_dark = 2131165530;
		public static final int spinner_disabled_holo_light = 2131165531;
		public static final int spinner_focused_holo_dark = 2131165532;
		public static final int spinner_focused_holo_light = 2131165533;
		public static final int spinner_pressed_holo_dark = 2131165534;
		public static final int spinner_pressed_holo_light = 2131165535;
		public static final int switch_bg_disabled_holo_dark = 2131165536;
		public static final int switch_bg_disabled_holo_light = 2131165537;
		public static final int switch_bg_focused_holo_dark = 2131165538;
		public static final int switch_bg_focused_holo_light = 2131165539;
		public static final int switch_bg_holo_dark = 2131165540;
		public static final int switch_bg_holo_light = 2131165541;
		public static final int switch_inner_holo_dark = 2131165542;
		public static final int switch_inner_holo_light = 2131165543;
		public static final int switch_thumb_activated_holo_dark = 2131165544;
		public static final int switch_thumb_activated_holo_light = 2131165545;
		public static final int switch_thumb_disabled_holo_dark = 2131165546;
		public static final int switch_thumb_disabled_holo_light = 2131165547;
		public static final int switch_thumb_holo_dark = 2131165548;
		public static final int switch_thumb_holo_light = 2131165549;
		public static final int switch_thumb_pressed_holo_dark = 2131165550;
		public static final int switch_thumb_pressed_holo_light = 2131165551;
		public static final int switch_track_holo_dark = 2131165552;
		public static final int switch_track_holo_light = 2131165553;
		/**
		 * tag_close (2131165554) sits between the switch and textfield entries purely by name.
		 */
		public static final int tag_close = 2131165554;
		/**
		 * textfield_default and textfield_disabled have no theme suffix and are distinct from
		 * their holo_dark and holo_light counterparts.
		 */
		public static final int textfield_activated_holo_dark = 2131165555;
		public static final int textfield_activated_holo_light = 2131165556;
		public static final int textfield_default = 2131165557;
		public static final int textfield_default_holo_dark = 2131165558;
		public static final int textfield_default_holo_light = 2131165559;
		public static final int textfield_disabled = 2131165560;
		public static final int textfield_disabled_focused_holo_dark = 2131165561;
		public static final int textfield_disabled_focused_holo_light = 2131165562;
		public static final int textfield_disabled_holo_dark = 2131165563;
		public static final int textfield_disabled_holo_light = 2131165564;
		public static final int textfield_focused_holo_dark = 2131165565;
		public static final int textfield_focused_holo_light = 2131165566;
	}
	
	
	// Style identifiers, 2131624198 to 2131624542. The list is sorted by name, but unlike the
	// other holders the values do not rise monotonically through it; for example,
	// Tiny_Internal_Compat_Widget_SpinnerItem (2131624323) is listed before
	// Tiny_Internal_Compat_Widget_Spinner_Dark (2131624321). Do not assume that the value order
	// matches the listing order when searching by number.
	public static final class StyleRes {
		private StyleRes() {
			// prevent instantiation
		}
		
		
		/**
		 * The five TextAppearance_Compat_Notification entries have non-consecutive values
		 * (2131624198, 2131624199, 2131624201, 2131624204, 2131624206); the numbers in between
		 * belong to no field here.
		 */
		public static final int TextAppearance_Compat_Notification = 2131624198;
		public static final int TextAppearance_Compat_Notification_Info = 2131624199;
		public static final int TextAppearance_Compat_Notification_Line2 = 2131624201;
		public static final int TextAppearance_Compat_Notification_Time = 2131624204;
		public static final int TextAppearance_Compat_Notification_Title = 2131624206;
		/**
		 * The Tiny entries use underscores where the names are hierarchical; each is a separate
		 * constant, and nothing in this class links a name to the entry that its prefix spells
		 * out.
		 */
		public static final int Tiny = 2131624239;
		public static final int Tiny_Internal = 2131624240;
		public static final int Tiny_Internal_Compat = 2131624241;
		public static final int Tiny_Internal_Compat_TextAppearance = 2131624242;
		public static final int Tiny_Internal_Compat_TextAppearance_Inverse = 2131624243;
		public static final int Tiny_Internal_Compat_TextAppearance_Large = 2131624244;
		public static final int Tiny_Internal_Compat_TextAppearance_Large_Inverse = 2131624245;
		public static final int Tiny_Internal_Compat_TextAppearance_Medium = 2131624246;
		public static final int Tiny_Internal_Compat_TextAppearance_Medium_Inverse = 2131624247;
		public static final int Tiny_Internal_Compat_TextAppearance_Small = 2131624248;
		public static final int Tiny_Internal_Compat_TextAppearance_Small_Inverse = 2131624249;
		public static final int Tiny_Internal_Compat_TextAppearance_Widget = 2131624250;
		public static final int Tiny_Internal_Compat_TextAppearance_Widget_Button = 2131624251;
		public static final int Tiny_Internal_Compat_TextAppearance_Widget_EditText = 2131624252;
		public static final int Tiny_Internal_Compat_TextAppearance_Widget_EditText_Light = 2131624253;
		public static final int Tiny_Internal_Compat_TextAppearance_Widget_TextView = 2131624254;
		/**
		 * The Compat_Theme entries split into Black and Light variants, each with Dialog,
		 * Dialog_NoActionBar, FullScreen, NoDisplay, Translucent and Wallpaper forms, with
		 * consecutive values 2131624255 to 2131624269.
		 */
		public static final int Tiny_Internal_Compat_Theme = 2131624255;
		public static final int Tiny_Internal_Compat_Theme_Black = 2131624256;
		public static final int Tiny_Internal_Compat_Theme_Black_Dialog = 2131624257;
		public static final int Tiny_Internal_Compat_Theme_Black_Dialog_NoActionBar = 2131624258;
		public static final int Tiny_Internal_Compat_Theme_Black_FullScreen = 2131624259;
		public static final int Tiny_Internal_Compat_Theme_Black_NoDisplay = 2131624260;
		public static final int Tiny_Internal_Compat_Theme_Black_Translucent = 2131624261;
		public static final int Tiny_Internal_Compat_Theme_Black_Wallpaper = 2131624262;
		public static final int Tiny_Internal_Compat_Theme_Light = 2131624263;
		public static final int Tiny_Internal_Compat_Theme_Light_Dialog = 2131624264;
		public static final int Tiny_Internal_Compat_Theme_Light_Dialog_NoActionBar = 2131624265;
		public static final int Tiny_Internal_Compat_Theme_Light_FullScreen = 2131624266;
		public static final int Tiny_Internal_Compat_Theme_Light_NoDisplay = 2131624267;
		public static final int Tiny_Internal_Compat_Theme_Light_Translucent = 2131624268;
		public static final int Tiny_Internal_Compat_Theme_Light_Wallpaper = 2131624269;
		public static final int Tiny_Internal_Compat_Widget = 2131624270;
		public static final int Tiny_Internal_Compat_Widget_AlertDialog = 2131624271;
		public static final int Tiny_Internal_Compat_Widget_AlertDialog_Dark = 2131624272;
		public static final int Tiny_Internal_Compat_Widget_AlertDialog_Light = 2131624273;
		public static final int Tiny_Internal_Compat_Widget_AutoCompleteTextView = 2131624274;
		public static final int Tiny_Internal_Compat_Widget_AutoCompleteTextView_Dark = 2131624275;
		public static final int Tiny_Internal_Compat_Widget_AutoCompleteTextView_Light = 2131624276;
		public static final int Tiny_Internal_Compat_Widget_Button = 2131624277;
		public static final int Tiny_Internal_Compat_Widget_Button_Dark = 2131624278;
		public static final int Tiny_Internal_Compat_Widget_Button_Light = 2131624279;
		public static final int Tiny_Internal_Compat_Widget_Button_Toggle = 2131624280;
		public static final int Tiny_Internal_Compat_Widget_Button_Toggle_Dark = 2131624281;
		public static final int Tiny_Internal_Compat_Widget_Button_Toggle_Light = 2131624282;
		public static final int Tiny_Internal_Compat_Widget_CheckBox = 2131624283;
		public static final int Tiny_Internal_Compat_Widget_CheckBox_Dark = 2131624284;
		public static final int Tiny_Internal_Compat_Widget_CheckBox_Light = 2131624285;
		public static final int Tiny_Internal_Compat_Widget_DropDownItem = 2131624286;
		public static final int Tiny_Internal_Compat_Widget_DropDownItem_Dark = 2131624287;
		public static final int Tiny_Internal_Compat_Widget_DropDownItem_Light = 2131624288;
		public static final int Tiny_Internal_Compat_Widget_EditText = 2131624289;
		public static final int Tiny_Internal_Compat_Widget_EditText_Dark = 2131624290;
		public static final int Tiny_Internal_Compat_Widget_EditText_Light = 2131624291;
		public static final int Tiny_Internal_Compat_Widget_ListView = 2131624292;
		public static final int Tiny_Internal_Compat_Widget_ListView_Dark = 2131624293;
		public static final int Tiny_Internal_Compat_Widget_ListView_Light = 2131624294;
		public static final int Tiny_Internal_Compat_Widget_ProgressBar = 2131624295;
		public static final int Tiny_Internal_Compat_Widget_ProgressBar_Horizontal = 2131624296;
		public static final int Tiny_Internal_Compat_Widget_ProgressBar_Horizontal_Dark = 2131624297;
		public static final int Tiny_Internal_Compat_Widget_ProgressBar_Horizontal_Light = 2131624298;
		public static final int Tiny_Internal_Compat_Widget_ProgressBar_Large = 2131624299;
		public static final int Tiny_Internal_Compat_Widget_ProgressBar_Large_Dark = 2131624300;
		public static final int Tiny_Internal_Compat_Widget_ProgressBar_Large_Light = 2131624301;
		public static final int Tiny_Internal_Compat_Widget_ProgressBar_Small = 2131624302;
		public static final int Tiny_Internal_Compat_Widget_ProgressBar_Small_Dark = 2131624303;
		public static final int Tiny_Internal_Compat_Widget_ProgressBar_Small_Light = 2131624304;
		public static final int Tiny_Internal_Compat_Widget_Radio = 2131624305;
		public static final int Tiny_Internal_Compat_Widget_Radio_Dark = 2131624306;
		public static final int Tiny_Internal_Compat_Widget_Radio_Light = 2131624307;
		public static final int Tiny_Internal_Compat_Widget_RatingBar = 2131624308;
		public static final int Tiny_Internal_Compat_Widget_RatingBar_Dark = 2131624309;
		public static final int Tiny_Internal_Compat_Widget_RatingBar_Indicator = 2131624310;
		public static final int Tiny_Internal_Compat_Widget_RatingBar_Indicator_Dark = 2131624311;
		public static final int Tiny_Internal_Compat_Widget_RatingBar_Indicator_Light = 2131624312;
		public static final int Tiny_Internal_Compat_Widget_RatingBar_Light = 2131624313;
		public static final int Tiny_Internal_Compat_Widget_RatingBar_Small = 2131624314;
		public static final int Tiny_Internal_Compat_Widget_RatingBar_Small_Dark = 2131624315;
		public static final int Tiny_Internal_Compat_Widget_RatingBar_Small_Light = 2131624316;
		public static final int Tiny_Internal_Compat_Widget_SeekBar = 2131624317;
		public static final int Tiny_Internal_Compat_Widget_SeekBar_Dark = 2131624318;
		public static final int Tiny_Internal_Compat_Widget_SeekBar_Light = 2131624319;
		public static final int Tiny_Internal_Compat_Widget_Spinner = 2131624320;
		/**
		 * Tiny_Internal_Compat_Widget_SpinnerItem and its variants (2131624323 to 2131624325) are
		 * listed before Spinner_Dark and Spinner_Light (2131624321, 2131624322), which is one of
		 * the places where listing order and value order disagree.
		 */
		public static final int Tiny_Internal_Compat_Widget_SpinnerItem = 2131624323;
		public static final int Tiny_Internal_Compat_Widget_SpinnerItem_Dark = 2131624324;
		public static final int Tiny_Internal_Compat_Widget_SpinnerItem_Light = 2131624325;
		public static final int Tiny_Internal_Compat_Widget_Spinner_Dark = 2131624321;
		public static final int Tiny_Internal_Compat_Widget_Spinner_Light = 2131624322;
		public static final int Tiny_Internal_Compat_Widget_TextView = 2131624326;
		public static final int Tiny_Internal_Compat_Widget_TextView_Dark = 2131624327;
		public static final int Tiny_Internal_Compat_Widget_TextView_Light = 2131624328;
		public static final int Tiny_Internal_Compat_Widget_TextView_ListSeparator = 2131624329;
		public static final int Tiny_Internal_Compat_Widget_TextView_ListSeparator_Dark = 2131624330;
		public static final int Tiny_Internal_Compat_Widget_TextView_ListSeparator_Light = 2131624331;
		/**
		 * Here again Tiny_Internal_Misc_TextAppearanceColorText (2131624337) is listed before
		 * Tiny_Internal_Misc_TextAppearance_ToolTip (2131624336).
		 */
		public static final int Tiny_Internal_Misc = 2131624332;
		public static final int Tiny_Internal_Misc_AlertDialog = 2131624333;
		public static final int Tiny_Internal_Misc_AlertDialogTitleText = 2131624334;
		public static final int Tiny_Internal_Misc_Dialog = 2131624335;
		public static final int Tiny_Internal_Misc_TextAppearanceColorText = 2131624337;
		public static final int Tiny_Internal_Misc_TextAppearance_ToolTip = 2131624336;
		public static final int Tiny_Internal_Widget = 2131624338;
		public static final int Tiny_Ui = 2131624339;
		/**
		 * The Tiny_Ui_Theme entries follow a regular grid of base, Black and Light forms for
		 * Dialog, FullScreen, NoDisplay, Translucent and Wallpaper, each with a TitleBar branch,
		 * and Dialog also has NoActionBar variants; the values are consecutive from 2131624340 to
		 * 2131624377.
		 */
		public static final int Tiny_Ui_Theme = 2131624340;
		public static final int Tiny_Ui_Theme_Black = 2131624341;
		public static final int Tiny_Ui_Theme_Dialog = 2131624342;
		public static final int Tiny_Ui_Theme_Dialog_Black = 2131624343;
		public static final int Tiny_Ui_Theme_Dialog_Black_NoActionBar = 2131624344;
		public static final int Tiny_Ui_Theme_Dialog_Light = 2131624345;
		public static final int Tiny_Ui_Theme_Dialog_Light_NoActionBar = 2131624346;
		public static final int Tiny_Ui_Theme_Dialog_TitleBar = 2131624347;
		public static final int Tiny_Ui_Theme_Dialog_TitleBar_Black = 2131624348;
		public static final int Tiny_Ui_Theme_Dialog_TitleBar_Light = 2131624349;
		public static final int Tiny_Ui_Theme_FullScreen = 2131624350;
		public static final int Tiny_Ui_Theme_FullScreen_Black = 2131624351;
		public static final int Tiny_Ui_Theme_FullScreen_Light = 2131624352;
		public static final int Tiny_Ui_Theme_FullScreen_TitleBar = 2131624353;
		public static final int Tiny_Ui_Theme_FullScreen_TitleBar_Black = 2131624354;
		public static final int Tiny_Ui_Theme_FullScreen_TitleBar_Light = 2131624355;
		public static final int Tiny_Ui_Theme_Light = 2131624356;
		public static final int Tiny_Ui_Theme_NoDisplay = 2131624357;
		public static final int Tiny_Ui_Theme_NoDisplay_Black = 2131624358;
		public static final int Tiny_Ui_Theme_NoDisplay_Light = 2131624359;
		public static final int Tiny_Ui_Theme_NoDisplay_TitleBar = 2131624360;
		public static final int Tiny_Ui_Theme_NoDisplay_TitleBar_Black = 2131624361;
		public static final int Tiny_Ui_Theme_NoDisplay_TitleBar_Light = 2131624362;
		public static final int Tiny_Ui_Theme_TitleBar = 2131624363;
		public static final int Tiny_Ui_Theme_TitleBar_Black = 2131624364;
		public static final int Tiny_Ui_Theme_TitleBar_Light = 2131624365;
		public static final int Tiny_Ui_Theme_Translucent = 2131624366;
		public static final int Tiny_Ui_Theme_Translucent_Black = 2131624367;
		public static final int Tiny_Ui_Theme_Translucent_Light = 2131624368;
		public static final int Tiny_Ui_Theme_Translucent_TitleBar = 2131624369;
		public static final int Tiny_Ui_Theme_Translucent_TitleBar_Black = 2131624370;
		public static final int Tiny_Ui_Theme_Translucent_TitleBar_Light = 2131624371;
		public static final int Tiny_Ui_Theme_Wallpaper = 2131624372;
		public static final int Tiny_Ui_Theme_Wallpaper_Black = 2131624373;
		public static final int Tiny_Ui_Theme_Wallpaper_Light = 2131624374;
		public static final int Tiny_Ui_Theme_Wallpaper_TitleBar = 2131624375;
		public static final int Tiny_Ui_Theme_Wallpaper_TitleBar_Black = 2131624376;
		public static final int Tiny_Ui_Theme_Wallpaper_TitleBar_Light = 2131624377;
		public static final int Tiny_Ui_Widget = 2131624378;
		public static final int Tiny_Ui_Widget_ActionBar = 2131624379;
		public static final int Tiny_Ui_Widget_ActionBar_BackButton = 2131624380;
		public static final int Tiny_Ui_Widget_ActionBar_BackButton_Black = 2131624381;
		public static final int Tiny_Ui_Widget_ActionBar_BackButton_Light = 2131624382;
		public static final int Tiny_Ui_Widget_ActionBar_Black = 2131624383;
		/**
		 * Tiny_Ui_Widget_ActionBar_Button_Black and Button_Light (2131624385, 2131624386) are
		 * listed after ButtonBar_Light (2131624389), because ButtonBar sorts before Button_ by
		 * name.
		 */
		public static final int Tiny_Ui_Widget_ActionBar_Button = 2131624384;
		public static final int Tiny_Ui_Widget_ActionBar_ButtonBar = 2131624387;
		public static final int Tiny_Ui_Widget_ActionBar_ButtonBar_Black = 2131624388;
		public static final int Tiny_Ui_Widget_ActionBar_ButtonBar_Light = 2131624389;
		public static final int Tiny_Ui_Widget_ActionBar_Button_Black = 2131624385;
		public static final int Tiny_Ui_Widget_ActionBar_Button_Light = 2131624386;
		public static final int Tiny_Ui_Widget_ActionBar_Container = 2131624390;
		public static final int Tiny_Ui_Widget_ActionBar_Container_Black = 2131624391;
		public static final int Tiny_Ui_Widget_ActionBar_Container_Light = 2131624392;
		public static final int Tiny_Ui_Widget_ActionBar_IconText = 2131624393;
		public static final int Tiny_Ui_Widget_ActionBar_IconText_Black = 2131624394;
		public static final int Tiny_Ui_Widget_ActionBar_IconText_Light = 2131624395;
		public static final int Tiny_Ui_Widget_ActionBar_Light = 2131624396;
		public static final int Tiny_Ui_Widget_ActionBar_PopupMenu = 2131624397;
		public static final int Tiny_Ui_Widget_ActionBar_PopupMenuButton = 2131624400;
		public static final int Tiny_Ui_Widget_ActionBar_PopupMenuButton_Black = 2131624401;
		public static final int Tiny_Ui_Widget_ActionBar_PopupMenuButton_Light = 2131624402;
		public static final int Tiny_Ui_Widget_ActionBar_PopupMenu_Black = 2131624398;
		public static final int Tiny_Ui_Widget_ActionBar_PopupMenu_Light = 2131624399;
		public static final int Tiny_Ui_Widget_ActionBar_ProgressBar = 2131624403;
		public static final int Tiny_Ui_Widget_ActionBar_ProgressBar_Black = 2131624404;
		public static final int Tiny_Ui_Widget_ActionBar_ProgressBar_Light = 2131624405;
		public static final int Tiny_Ui_Widget_ActionBar_ProgressItem = 2131624406;
		public static final int Tiny_Ui_Widget_ActionBar_ProgressItem_Black = 2131624407;
		public static final int Tiny_Ui_Widget_ActionBar_ProgressItem_Light = 2131624408;
		public static final int Tiny_Ui_Widget_ActionBar_Ruler = 2131624409;
		public static final int Tiny_Ui_Widget_ActionBar_Ruler_Black = 2131624410;
		public static final int Tiny_Ui_Widget_ActionBar_Ruler_Light = 2131624411;
		public static final int Tiny_Ui_Widget_ActionBar_Separator = 2131624412;
		public static final int Tiny_Ui_Widget_ActionBar_Separator_Black = 2131624413;
		public static final int Tiny_Ui_Widget_ActionBar_Separator_Light = 2131624414;
		public static final int Tiny_Ui_Widget_ActionBar_TabBar = 2131624415;
		public static final int Tiny_Ui_Widget_ActionBar_TabBar_Black = 2131624416;
		public static final int Tiny_Ui_Widget_ActionBar_TabBar_Light = 2131624417;
		public static final int Tiny_Ui_Widget_ActionBar_TabButton = 2131624418;
		public static final int Tiny_Ui_Widget_ActionBar_TabButton_Black = 2131624419;
		public static final int Tiny_Ui_Widget_ActionBar_TabButton_Light = 2131624420;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBar = 2131624421;
		/**
		 * TitleBarIcon, TitleBarIconFrame and their Black and Light variants interleave in the
		 * listing; for example, TitleBarIcon_Black (2131624425) is listed after
		 * TitleBarIconFrame_Light (2131624429).
		 */
		public static final int Tiny_Ui_Widget_ActionBar_TitleBarIcon = 2131624424;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBarIconFrame = 2131624427;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBarIconFrame_Black = 2131624428;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBarIconFrame_Light = 2131624429;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBarIcon_Black = 2131624425;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBarIcon_Light = 2131624426;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBarSpinner = 2131624430;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBarSpinnerSubText = 2131624433;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBarSpinnerSubText_Black = 2131624434;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBarSpinnerSubText_Light = 2131624435;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBarSpinnerText = 2131624436;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBarSpinnerText_Black = 2131624437;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBarSpinnerText_Light = 2131624438;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBarSpinner_Black = 2131624431;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBarSpinner_Light = 2131624432;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBarSubText = 2131624439;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBarSubText_Black = 2131624440;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBarSubText_Light = 2131624441;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBarText = 2131624442;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBarText_Black = 2131624443;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBarText_Light = 2131624444;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBar_Black = 2131624422;
		public static final int Tiny_Ui_Widget_ActionBar_TitleBar_Light = 2131624423;
		/**
		 * The ActionScreen entries hold consecutive values 2131624445 to 2131624456, and Row,
		 * Column and Item each have Black and Light forms.
		 */
		public static final int Tiny_Ui_Widget_ActionScreen = 2131624445;
		public static final int Tiny_Ui_Widget_ActionScreen_ActionScreenColumn = 2131624446;
		public static final int Tiny_Ui_Widget_ActionScreen_ActionScreenColumn_Black = 2131624447;
		public static final int Tiny_Ui_Widget_ActionScreen_ActionScreenColumn_Light = 2131624448;
		public static final int Tiny_Ui_Widget_ActionScreen_ActionScreenItem = 2131624449;
		public static final int Tiny_Ui_Widget_ActionScreen_ActionScreenItem_Black = 2131624450;
		public static final int Tiny_Ui_Widget_ActionScreen_ActionScreenItem_Light = 2131624451;
		public static final int Tiny_Ui_Widget_ActionScreen_ActionScreenRow = 2131624452;
		public static final int Tiny_Ui_Widget_ActionScreen_ActionScreenRow_Black = 2131624453;
		public static final int Tiny_Ui_Widget_ActionScreen_ActionScreenRow_Light = 2131624454;
		public static final int Tiny_Ui_Widget_ActionScreen_Black = 2131624455;
		public static final int Tiny_Ui_Widget_ActionScreen_Light = 2131624456;
		public static final int Tiny_Ui_Widget_ButtonBar = 2131624457;
		/**
		 * The Divider entries nest theme and orientation: Black and Light, each with Horizontal
		 * and Vertical, at 2131624458 to 2131624464.
		 */
		public static final int Tiny_Ui_Widget_Divider = 2131624458;
		public static final int Tiny_Ui_Widget_Divider_Black = 2131624459;
		public static final int Tiny_Ui_Widget_Divider_Black_Horizontal = 2131624460;
		public static final int Tiny_Ui_Widget_Divider_Black_Vertical = 2131624461;
		public static final int Tiny_Ui_Widget_Divider_Light = 2131624462;
		public static final int Tiny_Ui_Widget_Divider_Light_Horizontal = 2131624463;
		public static final int Tiny_Ui_Widget_Divider_Light_Vertical = 2131624464;
		public static final int Tiny_Ui_Widget_DropDownItem_Black = 2131624465;
		public static final int Tiny_Ui_Widget_DropDownItem_Light = 2131624466;
		/**
		 * Tiny_Ui_Widget_Switch and its Dark and Light variants are style ids, separate from
		 * AttrRes.switchStyle and from the StylableAttrs.Switch array.
		 */
		public static final int Tiny_Ui_Widget_Switch = 2131624467;
		public static final int Tiny_Ui_Widget_Switch_Dark = 2131624468;
		public static final int Tiny_Ui_Widget_Switch_Light = 2131624469;
		/**
		 * The two Widget_Compat notification entries hold 2131624542 and 2131624543, the two
		 * largest style values.
		 */
		public static final int Widget_Compat_NotificationActionContainer = 2131624542;
		public static final int Widget_Compat_NotificationActionText = 2131624543;
	}
	
	
	// Attribute identifiers, 2130903040 to 2130903413, ascending in name order. Some are the exact
	// values stored in the StylableAttrs arrays; others, such as the actionBar and actionScreen
	// style entries, metaPrefSettingsIcon and switchStyle, appear in no array here.
	public static final class AttrRes {
		private AttrRes() {
			// prevent instantiation
		}
		
		
		/**
		 * Twenty-three actionBar style attributes, 2130903040 to 2130903070, with gaps; none of
		 * them occurs in a StylableAttrs array.
		 */
		public static final int actionBarBackButtonStyle = 2130903040;
		public static final int actionBarButtonBarStyle = 2130903041;
		public static final int actionBarButtonStyle = 2130903042;
		public static final int actionBarContainerStyle = 2130903043;
		public static final int actionBarIconTextStyle = 2130903045;
		public static final int actionBarPopupMenuButtonStyle = 2130903047;
		public static final int actionBarPopupMenuStyle = 2130903048;
		public static final int actionBarProgressBarStyle = 2130903050;
		public static final int actionBarProgressItemStyle = 2130903051;
		public static final int actionBarRulerStyle = 2130903052;
		public static final int actionBarSeparatorStyle = 2130903053;
		public static final int actionBarStyle = 2130903056;
		public static final int actionBarSwitchStyle = 2130903057;
		public static final int actionBarTabBarStyle = 2130903058;
		public static final int actionBarTabButtonStyle = 2130903059;
		public static final int actionBarTitleBarIconContainerStyle = 2130903063;
		public static final int actionBarTitleBarIconStyle = 2130903064;
		public static final int actionBarTitleBarSpinnerStyle = 2130903065;
		public static final int actionBarTitleBarSpinnerSubTextStyle = 2130903066;
		public static final int actionBarTitleBarSpinnerTextStyle = 2130903067;
		public static final int actionBarTitleBarStyle = 2130903068;
		public static final int actionBarTitleBarSubTextStyle = 2130903069;
		public static final int actionBarTitleBarTextStyle = 2130903070;
		/**
		 * The four actionScreen attributes are consecutive (2130903093 to 2130903096) and, by name
		 * order, run RowColumnItem, RowColumn, Row, then the screen itself.
		 */
		public static final int actionScreenRowColumnItemStyle = 2130903093;
		public static final int actionScreenRowColumnStyle = 2130903094;
		public static final int actionScreenRowStyle = 2130903095;
		public static final int actionScreenStyle = 2130903096;
		/**
		 * allowSpaceInTag (2130903107) is element 0 of StylableAttrs.TagsEditText.
		 */
		public static final int allowSpaceInTag = 2130903107;
		public static final int defaultBackgroundPressed = 2130903167;
		public static final int defaultSelectorBackground = 2130903169;
		public static final int defaultSelectorBackgroundTransparent = 2130903170;
		/**
		 * default_value is element 0 of StylableAttrs.SliderPreference.
		 */
		public static final int default_value = 2130903172;
		public static final int dividerHorizontal = 2130903184;
		public static final int dividerVertical = 2130903186;
		/**
		 * font, fontStyle and fontWeight occupy positions 3 to 5 of StylableAttrs.FontFamilyFont,
		 * while the six fontProvider attributes make up all of StylableAttrs.FontFamily.
		 */
		public static final int font = 2130903206;
		public static final int fontProviderAuthority = 2130903208;
		public static final int fontProviderCerts = 2130903209;
		public static final int fontProviderFetchStrategy = 2130903210;
		public static final int fontProviderFetchTimeout = 2130903211;
		public static final int fontProviderPackage = 2130903212;
		public static final int fontProviderQuery = 2130903213;
		public static final int fontStyle = 2130903214;
		public static final int fontWeight = 2130903215;
		/**
		 * hasStickyHeaders and isDrawingListUnderStickyHeader are the last two elements of
		 * StylableAttrs.StickyListHeadersListView, at positions 17 and 18.
		 */
		public static final int hasStickyHeaders = 2130903219;
		public static final int isDrawingListUnderStickyHeader = 2130903233;
		/**
		 * max_value (2130903262) and min_value (2130903266) are positions 1 and 2 of
		 * SliderPreference; metaPrefSettingsIcon sits between them numerically but is not in that
		 * array.
		 */
		public static final int max_value = 2130903262;
		public static final int metaPrefSettingsIcon = 2130903264;
		public static final int min_value = 2130903266;
		/**
		 * The seven sw_ attributes, 2130903349 to 2130903355, are positions 8 to 14 of
		 * StylableAttrs.Switch; switchStyle (2130903360) is not part of that array.
		 */
		public static final int sw_switchMinWidth = 2130903349;
		public static final int sw_switchPadding = 2130903350;
		public static final int sw_textOff = 2130903351;
		public static final int sw_textOn = 2130903352;
		public static final int sw_thumb = 2130903353;
		public static final int sw_thumbTextPadding = 2130903354;
		public static final int sw_track = 2130903355;
		public static final int switchStyle = 2130903360;
		/**
		 * tagsBackground through tagsTextSize (2130903364 to 2130903369) are positions 1 to 6 of
		 * StylableAttrs.TagsEditText.
		 */
		public static final int tagsBackground = 2130903364;
		public static final int tagsCloseImageLeft = 2130903365;
		public static final int tagsCloseImagePadding = 2130903366;
		public static final int tagsCloseImageRight = 2130903367;
		public static final int tagsTextColor = 2130903368;
		public static final int tagsTextSize = 2130903369;
		/**
		 * widget_prefix and widget_suffix hold the two largest attribute values here and are the
		 * last two elements of SliderPreference, at positions 3 and 4.
		 */
		public static final int widget_prefix = 2130903412;
		public static final int widget_suffix = 2130903413;
	}
	
	
	// Raw file identifiers: five entries valued 2131492864 to 2131492870, ascending in name order.
	// The values 2131492867 and 2131492869 belong to no field, so these must also be referenced by
	// name.
	public static final class RawRes {
		private RawRes() {
			// prevent instantiation
		}
		
		
		public static final int about = 2131492864;
		public static final int head_appendix = 2131492865;
		public static final int help_not_found = 2131492866;
		public static final int license_text = 2131492868;
		public static final int privacy_policy = 2131492870;
	}
}
