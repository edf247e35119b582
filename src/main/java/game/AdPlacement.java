/*
 * Holds the string keys that name each ad placement kind, from processor and banner through
 * interstitial and video ads.
 */
package game;

public class AdPlacement {

    public final static String PROCESSOR = "game_ad_processor";
    public final static String BANNER = "game_ad_banner";
    public final static String INTERSTITIAL = "game_ad_interstitial";
    public final static String FULLSCREEN_VIDEO = "game_ad_fullscreen_video";
    public final static String REWARD_VIDEO = "game_ad_reward__video";
}
