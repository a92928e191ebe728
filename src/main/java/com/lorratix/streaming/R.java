package com.lorratix.streaming;

@SuppressWarnings("all")
public final class R {
  private R() {}

  public static final class bool {
    public static int light_system_bars = 0x7f050005;

    private bool() {}
  }

  public static final class color {
    public static int pristine_black = 0x7f060053;

    public static int pristine_gold = 0x7f060054;

    public static int widget_border = 0x7f060065;

    public static int widget_divider = 0x7f060066;

    public static int widget_gold = 0x7f060067;

    public static int widget_gold_soft = 0x7f060068;

    public static int widget_ink = 0x7f060069;

    public static int widget_panel = 0x7f06006a;

    public static int widget_text = 0x7f06006b;

    public static int widget_text_muted = 0x7f06006c;

    public static int window_background = 0x7f06006d;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 0x7f0800ae;

    public static int ic_launcher_foreground = 0x7f0800af;

    public static int ic_launcher_monochrome = 0x7f0800b0;

    public static int ic_widget_artwork_placeholder = 0x7f0800b1;

    public static int ic_widget_next = 0x7f0800b2;

    public static int ic_widget_pause = 0x7f0800b3;

    public static int ic_widget_play = 0x7f0800b4;

    public static int ic_widget_previous = 0x7f0800b5;

    public static int widget_artwork_background = 0x7f080112;

    public static int widget_background = 0x7f080113;

    public static int widget_play_button_background = 0x7f080114;

    private drawable() {}
  }

  public static final class font {
    public static int source_sans_3_regular = 0x7f090001;

    public static int source_sans_3_semibold = 0x7f090002;

    public static int source_serif_4_regular = 0x7f090003;

    public static int source_serif_4_semibold = 0x7f090004;

    private font() {}
  }

  public static final class id {
    public static int widget_artwork = 0x7f0a0103;

    public static int widget_elapsed = 0x7f0a0104;

    public static int widget_next = 0x7f0a0105;

    public static int widget_play_pause = 0x7f0a0106;

    public static int widget_previous = 0x7f0a0107;

    public static int widget_progress = 0x7f0a0108;

    public static int widget_root = 0x7f0a0109;

    public static int widget_status = 0x7f0a010a;

    public static int widget_subtitle = 0x7f0a010b;

    public static int widget_text = 0x7f0a010c;

    public static int widget_title = 0x7f0a010d;

    private id() {}
  }

  public static final class layout {
    public static int widget_pristine_compact = 0x7f0d0044;

    public static int widget_pristine_tall_narrow = 0x7f0d0045;

    public static int widget_pristine_tall_wide = 0x7f0d0046;

    public static int widget_pristine_wide = 0x7f0d0047;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_round = 0x7f0e0001;

    private mipmap() {}
  }

  public static final class string {
    public static int beta_0 = 0x7f10001d;

    public static int beta_1 = 0x7f10001e;

    public static int beta_10 = 0x7f10001f;

    public static int beta_11 = 0x7f100020;

    public static int beta_12 = 0x7f100021;

    public static int beta_13 = 0x7f100022;

    public static int beta_14 = 0x7f100023;

    public static int beta_15 = 0x7f100024;

    public static int beta_2 = 0x7f100025;

    public static int beta_3 = 0x7f100026;

    public static int beta_4 = 0x7f100027;

    public static int beta_5 = 0x7f100028;

    public static int beta_6 = 0x7f100029;

    public static int beta_7 = 0x7f10002a;

    public static int beta_8 = 0x7f10002b;

    public static int beta_9 = 0x7f10002c;

    public static int ui_000 = 0x7f1000d0;

    public static int ui_001 = 0x7f1000d1;

    public static int ui_002 = 0x7f1000d2;

    public static int ui_003 = 0x7f1000d3;

    public static int ui_004 = 0x7f1000d4;

    public static int ui_005 = 0x7f1000d5;

    public static int ui_006 = 0x7f1000d6;

    public static int ui_007 = 0x7f1000d7;

    public static int ui_008 = 0x7f1000d8;

    public static int ui_009 = 0x7f1000d9;

    public static int ui_010 = 0x7f1000da;

    public static int ui_011 = 0x7f1000db;

    public static int ui_012 = 0x7f1000dc;

    public static int ui_013 = 0x7f1000dd;

    public static int ui_014 = 0x7f1000de;

    public static int ui_015 = 0x7f1000df;

    public static int ui_016 = 0x7f1000e0;

    public static int ui_017 = 0x7f1000e1;

    public static int ui_018 = 0x7f1000e2;

    public static int ui_019 = 0x7f1000e3;

    public static int ui_020 = 0x7f1000e4;

    public static int ui_021 = 0x7f1000e5;

    public static int ui_022 = 0x7f1000e6;

    public static int ui_023 = 0x7f1000e7;

    public static int ui_024 = 0x7f1000e8;

    public static int ui_025 = 0x7f1000e9;

    public static int ui_026 = 0x7f1000ea;

    public static int ui_027 = 0x7f1000eb;

    public static int ui_028 = 0x7f1000ec;

    public static int ui_029 = 0x7f1000ed;

    public static int ui_030 = 0x7f1000ee;

    public static int ui_031 = 0x7f1000ef;

    public static int ui_032 = 0x7f1000f0;

    public static int ui_033 = 0x7f1000f1;

    public static int ui_034 = 0x7f1000f2;

    public static int ui_035 = 0x7f1000f3;

    public static int ui_036 = 0x7f1000f4;

    public static int ui_037 = 0x7f1000f5;

    public static int ui_038 = 0x7f1000f6;

    public static int ui_039 = 0x7f1000f7;

    public static int ui_040 = 0x7f1000f8;

    public static int ui_041 = 0x7f1000f9;

    public static int ui_042 = 0x7f1000fa;

    public static int ui_043 = 0x7f1000fb;

    public static int ui_044 = 0x7f1000fc;

    public static int ui_045 = 0x7f1000fd;

    public static int ui_046 = 0x7f1000fe;

    public static int ui_047 = 0x7f1000ff;

    public static int ui_048 = 0x7f100100;

    public static int ui_049 = 0x7f100101;

    public static int ui_050 = 0x7f100102;

    public static int ui_051 = 0x7f100103;

    public static int ui_052 = 0x7f100104;

    public static int ui_053 = 0x7f100105;

    public static int ui_054 = 0x7f100106;

    public static int ui_055 = 0x7f100107;

    public static int ui_056 = 0x7f100108;

    public static int ui_057 = 0x7f100109;

    public static int ui_058 = 0x7f10010a;

    public static int ui_059 = 0x7f10010b;

    public static int ui_060 = 0x7f10010c;

    public static int ui_061 = 0x7f10010d;

    public static int ui_062 = 0x7f10010e;

    public static int ui_063 = 0x7f10010f;

    public static int ui_064 = 0x7f100110;

    public static int ui_065 = 0x7f100111;

    public static int ui_066 = 0x7f100112;

    public static int ui_067 = 0x7f100113;

    public static int ui_068 = 0x7f100114;

    public static int ui_069 = 0x7f100115;

    public static int ui_070 = 0x7f100116;

    public static int ui_071 = 0x7f100117;

    public static int ui_072 = 0x7f100118;

    public static int ui_073 = 0x7f100119;

    public static int ui_074 = 0x7f10011a;

    public static int ui_075 = 0x7f10011b;

    public static int ui_076 = 0x7f10011c;

    public static int ui_077 = 0x7f10011d;

    public static int ui_078 = 0x7f10011e;

    public static int ui_079 = 0x7f10011f;

    public static int ui_080 = 0x7f100120;

    public static int ui_081 = 0x7f100121;

    public static int ui_082 = 0x7f100122;

    public static int ui_083 = 0x7f100123;

    public static int ui_084 = 0x7f100124;

    public static int ui_085 = 0x7f100125;

    public static int ui_086 = 0x7f100126;

    public static int ui_087 = 0x7f100127;

    public static int ui_088 = 0x7f100128;

    public static int ui_089 = 0x7f100129;

    public static int ui_090 = 0x7f10012a;

    public static int ui_091 = 0x7f10012b;

    public static int ui_092 = 0x7f10012c;

    public static int ui_093 = 0x7f10012d;

    public static int ui_094 = 0x7f10012e;

    public static int ui_095 = 0x7f10012f;

    public static int ui_096 = 0x7f100130;

    public static int ui_097 = 0x7f100131;

    public static int ui_098 = 0x7f100132;

    public static int ui_099 = 0x7f100133;

    public static int ui_100 = 0x7f100134;

    public static int ui_101 = 0x7f100135;

    public static int ui_102 = 0x7f100136;

    public static int ui_103 = 0x7f100137;

    public static int ui_104 = 0x7f100138;

    public static int ui_105 = 0x7f100139;

    public static int ui_106 = 0x7f10013a;

    public static int ui_107 = 0x7f10013b;

    public static int ui_108 = 0x7f10013c;

    public static int ui_109 = 0x7f10013d;

    public static int ui_110 = 0x7f10013e;

    public static int ui_111 = 0x7f10013f;

    public static int ui_112 = 0x7f100140;

    public static int ui_113 = 0x7f100141;

    public static int ui_114 = 0x7f100142;

    public static int ui_115 = 0x7f100143;

    public static int ui_116 = 0x7f100144;

    public static int ui_117 = 0x7f100145;

    public static int ui_118 = 0x7f100146;

    public static int ui_119 = 0x7f100147;

    public static int ui_120 = 0x7f100148;

    public static int ui_121 = 0x7f100149;

    public static int ui_122 = 0x7f10014a;

    public static int ui_123 = 0x7f10014b;

    public static int ui_124 = 0x7f10014c;

    public static int ui_125 = 0x7f10014d;

    public static int ui_126 = 0x7f10014e;

    public static int ui_127 = 0x7f10014f;

    public static int ui_128 = 0x7f100150;

    public static int ui_129 = 0x7f100151;

    public static int ui_130 = 0x7f100152;

    public static int ui_131 = 0x7f100153;

    public static int ui_132 = 0x7f100154;

    public static int ui_133 = 0x7f100155;

    public static int ui_134 = 0x7f100156;

    public static int ui_135 = 0x7f100157;

    public static int ui_136 = 0x7f100158;

    public static int ui_137 = 0x7f100159;

    public static int ui_138 = 0x7f10015a;

    public static int ui_139 = 0x7f10015b;

    public static int ui_140 = 0x7f10015c;

    public static int ui_141 = 0x7f10015d;

    public static int ui_142 = 0x7f10015e;

    public static int ui_143 = 0x7f10015f;

    public static int ui_144 = 0x7f100160;

    public static int ui_145 = 0x7f100161;

    public static int ui_146 = 0x7f100162;

    public static int ui_147 = 0x7f100163;

    public static int ui_148 = 0x7f100164;

    public static int ui_149 = 0x7f100165;

    public static int ui_150 = 0x7f100166;

    public static int ui_151 = 0x7f100167;

    public static int ui_152 = 0x7f100168;

    public static int ui_153 = 0x7f100169;

    public static int ui_154 = 0x7f10016a;

    public static int ui_155 = 0x7f10016b;

    public static int ui_156 = 0x7f10016c;

    public static int ui_157 = 0x7f10016d;

    public static int ui_158 = 0x7f10016e;

    public static int ui_159 = 0x7f10016f;

    public static int ui_160 = 0x7f100170;

    public static int ui_161 = 0x7f100171;

    public static int ui_162 = 0x7f100172;

    public static int ui_163 = 0x7f100173;

    public static int ui_164 = 0x7f100174;

    public static int ui_165 = 0x7f100175;

    public static int ui_166 = 0x7f100176;

    public static int ui_167 = 0x7f100177;

    public static int ui_168 = 0x7f100178;

    public static int ui_169 = 0x7f100179;

    public static int ui_170 = 0x7f10017a;

    public static int ui_171 = 0x7f10017b;

    public static int ui_172 = 0x7f10017c;

    public static int ui_173 = 0x7f10017d;

    public static int ui_174 = 0x7f10017e;

    public static int ui_175 = 0x7f10017f;

    public static int ui_176 = 0x7f100180;

    public static int ui_177 = 0x7f100181;

    public static int ui_178 = 0x7f100182;

    public static int ui_179 = 0x7f100183;

    public static int ui_180 = 0x7f100184;

    public static int ui_181 = 0x7f100185;

    public static int ui_182 = 0x7f100186;

    public static int ui_183 = 0x7f100187;

    public static int ui_184 = 0x7f100188;

    public static int ui_185 = 0x7f100189;

    public static int ui_186 = 0x7f10018a;

    public static int ui_187 = 0x7f10018b;

    public static int ui_188 = 0x7f10018c;

    public static int ui_189 = 0x7f10018d;

    public static int ui_190 = 0x7f10018e;

    public static int ui_191 = 0x7f10018f;

    public static int ui_192 = 0x7f100190;

    public static int ui_193 = 0x7f100191;

    public static int ui_194 = 0x7f100192;

    public static int ui_195 = 0x7f100193;

    public static int ui_196 = 0x7f100194;

    public static int ui_197 = 0x7f100195;

    public static int ui_198 = 0x7f100196;

    public static int ui_199 = 0x7f100197;

    public static int ui_200 = 0x7f100198;

    public static int ui_201 = 0x7f100199;

    public static int ui_202 = 0x7f10019a;

    public static int ui_203 = 0x7f10019b;

    public static int ui_204 = 0x7f10019c;

    public static int ui_205 = 0x7f10019d;

    public static int ui_206 = 0x7f10019e;

    public static int ui_207 = 0x7f10019f;

    public static int ui_208 = 0x7f1001a0;

    public static int ui_209 = 0x7f1001a1;

    public static int ui_210 = 0x7f1001a2;

    public static int ui_211 = 0x7f1001a3;

    public static int ui_212 = 0x7f1001a4;

    public static int ui_213 = 0x7f1001a5;

    public static int ui_214 = 0x7f1001a6;

    public static int ui_215 = 0x7f1001a7;

    public static int ui_216 = 0x7f1001a8;

    public static int ui_217 = 0x7f1001a9;

    public static int ui_218 = 0x7f1001aa;

    public static int ui_219 = 0x7f1001ab;

    public static int ui_220 = 0x7f1001ac;

    public static int ui_221 = 0x7f1001ad;

    public static int ui_222 = 0x7f1001ae;

    public static int ui_223 = 0x7f1001af;

    public static int ui_224 = 0x7f1001b0;

    public static int ui_225 = 0x7f1001b1;

    public static int ui_226 = 0x7f1001b2;

    public static int ui_227 = 0x7f1001b3;

    public static int ui_228 = 0x7f1001b4;

    public static int ui_229 = 0x7f1001b5;

    public static int ui_230 = 0x7f1001b6;

    public static int ui_231 = 0x7f1001b7;

    public static int ui_232 = 0x7f1001b8;

    public static int ui_233 = 0x7f1001b9;

    public static int ui_234 = 0x7f1001ba;

    public static int ui_235 = 0x7f1001bb;

    public static int ui_236 = 0x7f1001bc;

    public static int ui_237 = 0x7f1001bd;

    public static int ui_238 = 0x7f1001be;

    public static int ui_239 = 0x7f1001bf;

    public static int ui_240 = 0x7f1001c0;

    public static int ui_241 = 0x7f1001c1;

    public static int ui_242 = 0x7f1001c2;

    public static int ui_243 = 0x7f1001c3;

    public static int ui_244 = 0x7f1001c4;

    public static int ui_245 = 0x7f1001c5;

    public static int ui_246 = 0x7f1001c6;

    public static int ui_247 = 0x7f1001c7;

    public static int ui_248 = 0x7f1001c8;

    public static int ui_249 = 0x7f1001c9;

    public static int ui_250 = 0x7f1001ca;

    public static int ui_251 = 0x7f1001cb;

    public static int ui_252 = 0x7f1001cc;

    public static int ui_253 = 0x7f1001cd;

    public static int ui_254 = 0x7f1001ce;

    public static int ui_255 = 0x7f1001cf;

    public static int ui_256 = 0x7f1001d0;

    public static int ui_257 = 0x7f1001d1;

    public static int ui_258 = 0x7f1001d2;

    public static int ui_259 = 0x7f1001d3;

    public static int ui_260 = 0x7f1001d4;

    public static int ui_261 = 0x7f1001d5;

    public static int ui_262 = 0x7f1001d6;

    public static int ui_263 = 0x7f1001d7;

    public static int ui_264 = 0x7f1001d8;

    public static int ui_265 = 0x7f1001d9;

    public static int ui_266 = 0x7f1001da;

    public static int ui_267 = 0x7f1001db;

    public static int ui_268 = 0x7f1001dc;

    public static int ui_269 = 0x7f1001dd;

    public static int ui_270 = 0x7f1001de;

    public static int ui_271 = 0x7f1001df;

    public static int ui_272 = 0x7f1001e0;

    public static int ui_273 = 0x7f1001e1;

    public static int ui_274 = 0x7f1001e2;

    public static int ui_275 = 0x7f1001e3;

    public static int ui_276 = 0x7f1001e4;

    public static int ui_277 = 0x7f1001e5;

    public static int ui_278 = 0x7f1001e6;

    public static int ui_279 = 0x7f1001e7;

    public static int ui_280 = 0x7f1001e8;

    public static int ui_281 = 0x7f1001e9;

    public static int ui_282 = 0x7f1001ea;

    public static int ui_283 = 0x7f1001eb;

    public static int ui_284 = 0x7f1001ec;

    public static int ui_285 = 0x7f1001ed;

    public static int ui_286 = 0x7f1001ee;

    public static int ui_287 = 0x7f1001ef;

    public static int widget_artwork = 0x7f1001f0;

    public static int widget_brand = 0x7f1001f1;

    public static int widget_brand_short = 0x7f1001f2;

    public static int widget_description = 0x7f1001f3;

    public static int widget_idle_status = 0x7f1001f4;

    public static int widget_idle_subtitle = 0x7f1001f5;

    public static int widget_idle_title = 0x7f1001f6;

    public static int widget_name = 0x7f1001f7;

    public static int widget_next = 0x7f1001f8;

    public static int widget_pause = 0x7f1001f9;

    public static int widget_play = 0x7f1001fa;

    public static int widget_previous = 0x7f1001fb;

    private string() {}
  }

  public static final class style {
    public static int Theme_Pristine = 0x7f110134;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    public static int locales_config = 0x7f130002;

    public static int pristine_playback_widget_info = 0x7f130003;

    private xml() {}
  }
}
