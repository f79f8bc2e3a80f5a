package com.ai.android.picker;

public final class R {
    public static final class anim {
        public static final int slide_from_right_slow = 2130968601;
        public static final int slide_to_left_slow = 2130968604;
    }

    public static final class attr {
        public static final int flingable = 2130772184;
        public static final int numberPickerDownButtonStyle = 2130772003;
        public static final int numberPickerInputTextStyle = 2130772004;
        public static final int numberPickerStyle = 2130772005;
        public static final int numberPickerUpButtonStyle = 2130772006;
        public static final int selectionDivider = 2130772185;
        public static final int selectionDividerHeight = 2130772186;
        public static final int selectionDividersDistance = 2130772187;
        public static final int solidColor = 2130772183;
    }

    public static final class dimen {
        public static final int text_size = 2131362100;
    }

    public static final class drawable {
        public static final int dialog_set_time_divider = 2130837744;
        public static final int ic_launcher = 2130838155;
        public static final int np_numberpicker_down_btn_holo_dark = 2130838342;
        public static final int np_numberpicker_down_btn_holo_light = 2130838343;
        public static final int np_numberpicker_down_disabled_focused_holo_dark = 2130838344;
        public static final int np_numberpicker_down_disabled_focused_holo_light = 2130838345;
        public static final int np_numberpicker_down_disabled_holo_dark = 2130838346;
        public static final int np_numberpicker_down_disabled_holo_light = 2130838347;
        public static final int np_numberpicker_down_focused_holo_dark = 2130838348;
        public static final int np_numberpicker_down_focused_holo_light = 2130838349;
        public static final int np_numberpicker_down_longpressed_holo_dark = 2130838350;
        public static final int np_numberpicker_down_longpressed_holo_light = 2130838351;
        public static final int np_numberpicker_down_normal_holo_dark = 2130838352;
        public static final int np_numberpicker_down_normal_holo_light = 2130838353;
        public static final int np_numberpicker_down_pressed_holo_dark = 2130838354;
        public static final int np_numberpicker_down_pressed_holo_light = 2130838355;
        public static final int np_numberpicker_up_btn_holo_dark = 2130838356;
        public static final int np_numberpicker_up_btn_holo_light = 2130838357;
        public static final int np_numberpicker_up_disabled_focused_holo_dark = 2130838358;
        public static final int np_numberpicker_up_disabled_focused_holo_light = 2130838359;
        public static final int np_numberpicker_up_disabled_holo_dark = 2130838360;
        public static final int np_numberpicker_up_disabled_holo_light = 2130838361;
        public static final int np_numberpicker_up_focused_holo_dark = 2130838362;
        public static final int np_numberpicker_up_focused_holo_light = 2130838363;
        public static final int np_numberpicker_up_longpressed_holo_dark = 2130838364;
        public static final int np_numberpicker_up_longpressed_holo_light = 2130838365;
        public static final int np_numberpicker_up_normal_holo_dark = 2130838366;
        public static final int np_numberpicker_up_normal_holo_light = 2130838367;
        public static final int np_numberpicker_up_pressed_holo_dark = 2130838368;
        public static final int np_numberpicker_up_pressed_holo_light = 2130838369;
    }

    public static final class id {
        public static final int btnDark = 2131624570;
        public static final int btnLight = 2131624571;
        public static final int datePicker = 2131624243;
        public static final int date_day = 2131624745;
        public static final int date_month = 2131624744;
        public static final int date_year = 2131624743;
        public static final int decrement = 2131624952;
        public static final int get_time_btn = 2131624245;
        public static final int increment = 2131624950;
        public static final int numberpicker_input = 2131624951;
        public static final int timePicker = 2131624244;
        public static final int time_am = 2131625064;
        public static final int time_hours = 2131625061;
        public static final int time_minutes = 2131625062;
        public static final int time_pm = 2131625065;
        public static final int time_switcher = 2131625063;
        public static final int time_view = 2131624242;
    }

    public static final class integer {
        public static final int np_config_longAnimTime = 2131492876;
    }

    public static final class layout {
        public static final int activity_dark = 2130903094;
        public static final int activity_light = 2130903116;
        public static final int activity_samples = 2130903136;
        public static final int date_picker = 2130903195;
        public static final int number_picker = 2130903304;
        public static final int number_picker_more_big = 2130903305;
        public static final int time_picker = 2130903362;
    }

    public static final class string {
        public static final int app_name = 2131165487;
        public static final int np_number_picker_decrement_button = 2131165862;
        public static final int np_number_picker_increment_button = 2131165863;
        public static final int np_number_picker_increment_scroll_action = 2131165864;
        public static final int np_number_picker_increment_scroll_mode = 2131165865;
    }

    public static final class style {
        public static final int AiTheme = 2131427491;
        public static final int AiThemeSample = 2131427493;
        public static final int AiThemeSample_Light = 2131427494;
        public static final int AiTheme_Light = 2131427492;
        public static final int AiWidget = 2131427495;
        public static final int AiWidget_EditText = 2131427496;
        public static final int AiWidget_EditText_NumberPickerInputText = 2131427497;
        public static final int AiWidget_EditText_NumberPickerInputText_Light = 2131427498;
        public static final int AiWidget_ImageButton = 2131427499;
        public static final int AiWidget_ImageButton_NumberPickerDownButton = 2131427500;
        public static final int AiWidget_ImageButton_NumberPickerDownButton_Light = 2131427501;
        public static final int AiWidget_ImageButton_NumberPickerUpButton = 2131427502;
        public static final int AiWidget_ImageButton_NumberPickerUpButton_Light = 2131427503;
        public static final int AiWidget_Light_NumberPicker = 2131427504;
        public static final int AiWidget_NumberPicker = 2131427505;
        public static final int AppTheme = 2131427333;
    }

    public static final class styleable {
        public static final int[] NumberPicker = new int[]{16842948, 16842976, 16843039, 16843040, 16843071, 16843072, 2130772183, 2130772184, 2130772185, 2130772186, 2130772187};
        public static final int NumberPicker_android_fadingEdgeLength = 1;
        public static final int NumberPicker_android_maxHeight = 3;
        public static final int NumberPicker_android_maxWidth = 2;
        public static final int NumberPicker_android_minHeight = 5;
        public static final int NumberPicker_android_minWidth = 4;
        public static final int NumberPicker_android_orientation = 0;
        public static final int NumberPicker_flingable = 7;
        public static final int NumberPicker_selectionDivider = 8;
        public static final int NumberPicker_selectionDividerHeight = 9;
        public static final int NumberPicker_selectionDividersDistance = 10;
        public static final int NumberPicker_solidColor = 6;
    }
}
