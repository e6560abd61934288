/*
 * Adjust event tokens of the game's analytics events (placeholders until the real dashboard
 * tokens are filled in).
 */
package newsdk.page;

/**
 * Each field is a compile-time constant String, which Java inlines into the classes that read it.
 * A changed token therefore takes effect only once those classes are rebuilt.
 */
public class AdjustConf {
	public static final String openGameEvent = "opngam";
	public static final String loyalEvent = "loyusr";
	public static final String firstOpenEvent = "fstopn";
	public static final String loginEvent = "lognsd";
	public static final String enterGameEvent = "entgam";
	public static final String createRoleEvent = "crerol";
	/**
	 * One token per level milestone, in steps of five from 5 to 35; other levels have no token
	 * here.
	 */
	public static final String roleLevelEvent5 = "rlvl05";
	public static final String roleLevelEvent10 = "rlvl10";
	public static final String roleLevelEvent15 = "rlvl15";
	public static final String roleLevelEvent20 = "rlvl20";
	public static final String roleLevelEvent25 = "rlvl25";
	public static final String roleLevelEvent30 = "rlvl30";
	public static final String roleLevelEvent35 = "rlvl35";
	public static final String completeRegEvent = "cmpreg";
	public static final String tutorialComEvent = "tutcmp";
	public static final String updateEvent = "updver";
	public static final String payEvent = "purchs";
	public static final String subEvent = "subscr";
	/**
	 * WeekEvent and MonthEvent keep their capitalised names, unlike the other fields.
	 */
	public static final String WeekEvent = "wkcard";
	public static final String MonthEvent = "mocard";
}
