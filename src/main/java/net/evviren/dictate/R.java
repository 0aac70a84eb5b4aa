package net.evviren.dictate;

public final class R {
  private R() {}

  public static final class color {
    public static int dictation_bg = 0x7f050060;
    public static int ic_launcher_background = 0x7f05006b;
    public static int mic_icon = 0x7f0502c3;
    public static int mic_idle = 0x7f0502c4;
    public static int mic_recording = 0x7f0502c5;
    public static int mic_transcribing = 0x7f0502c6;
    public static int on_amber = 0x7f050300;
    public static int on_red = 0x7f050301;
    public static int overlay_amber = 0x7f050302;
    public static int overlay_black = 0x7f050303;
    public static int overlay_on_surface = 0x7f050304;
    public static int overlay_on_surface_variant = 0x7f050305;
    public static int overlay_outline = 0x7f050306;
    public static int overlay_outline_variant = 0x7f050307;
    public static int overlay_red = 0x7f050308;
    public static int overlay_red_dim = 0x7f050309;
    public static int overlay_surface = 0x7f05030a;
    public static int overlay_surface_high = 0x7f05030b;

    private color() {}
  }

  public static final class drawable {
    public static int ic_check = 0x7f0700a2;

    public static int ic_chevron = 0x7f0700a3;

    public static int ic_history = 0x7f0700a4;

    public static int ic_menu = 0x7f0700a9;

    public static int ic_mic = 0x7f0700aa;

    public static int ic_transparent = 0x7f0700ab;

    private drawable() {}
  }

  public static final class font {
    public static int barlow_semi_condensed = 0x7f080000;

    public static int barlow_semi_condensed_medium = 0x7f080001;

    public static int barlow_semi_condensed_regular = 0x7f080002;

    public static int barlow_semi_condensed_regular_italic = 0x7f080003;

    public static int barlow_semi_condensed_semibold = 0x7f080004;

    private font() {}
  }

  public static final class id {
    public static int main_content = 0x7f0900e3;

    private id() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0e0000;
    public static int ic_launcher_foreground = 0x7f0e0001;
    public static int ic_launcher_monochrome = 0x7f0e0002;
    public static int ic_launcher_round = 0x7f0e0003;

    private mipmap() {}
  }

  public static final class raw {
    public static int cue_start = 0x7f100000;
    public static int cue_stop = 0x7f100001;

    private raw() {}
  }

  public static final class string {
    public static int accessibility_service_description = 0x7f11001b;
    public static int accessibility_service_label = 0x7f11001c;
    public static int app_name = 0x7f110020;
    public static int notif_channel_name = 0x7f1100f4;
    public static int notif_text = 0x7f1100f5;
    public static int notif_title = 0x7f1100f6;

    private string() {}
  }

  public static final class style {
    public static int ShapeAppearance_Dictation_ExtraSmall = 0x7f12015a;

    public static int ShapeAppearance_Dictation_Large = 0x7f12015b;

    public static int ShapeAppearance_Dictation_Medium = 0x7f12015c;

    public static int ShapeAppearance_Dictation_Small = 0x7f12015d;

    public static int Theme_Dictation = 0x7f120230;

    public static int Theme_Dictation_Transparent = 0x7f120231;

    private style() {}
  }

  public static final class xml {
    public static int accessibility_service_config = 0x7f140000;

    private xml() {}
  }
}
