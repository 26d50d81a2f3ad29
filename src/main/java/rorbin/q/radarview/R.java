package rorbin.q.radarview;

public final class R {
    private R() {
    }

    
    public static final class attr {

        private attr() {
        }

        public static final int center_text = 2130903169;
        public static final int center_text_color = 2130903170;
        public static final int center_text_size = 2130903171;
        public static final int layer_line_color = 2130903585;
        public static final int layer_line_width = 2130903586;
        public static final int max_value = 2130903715;
        public static final int radar_layer = 2130903832;
        public static final int radar_line_color = 2130903833;
        public static final int radar_line_enable = 2130903834;
        public static final int radar_line_width = 2130903835;
        public static final int rotation_enable = 2130903874;
        public static final int vertex_icon_margin = 2130904080;
        public static final int vertex_icon_position = 2130904081;
        public static final int vertex_icon_size = 2130904082;
        public static final int vertex_line_color = 2130904083;
        public static final int vertex_line_width = 2130904084;
        public static final int vertex_text = 2130904085;
        public static final int vertex_text_color = 2130904086;
        public static final int vertex_text_offset = 2130904087;
        public static final int vertex_text_size = 2130904088;
        public static final int web_mode = 2130904099;
    }
    
    public static final class id {

        private id() {
        }

        public static final int bottom = 2131230851;
        public static final int center = 2131230880;
        public static final int circle = 2131230897;
        public static final int left = 2131231854;
        public static final int polygon = 2131232014;
        public static final int right = 2131232031;
        public static final int top = 2131232152;
    }
    
    public static final class string {

        private string() {
        }

        public static final int app_name = 2131755057;
    }
    
    public static final class styleable {
        
        private styleable() {
        }

        public static final int[] RadarView = {
            2130903169, 2130903170, 2130903171, 2130903585, 2130903586, 2130903715, 2130903832, 2130903833,
            2130903834, 2130903835, 2130903874, 2130904080, 2130904081, 2130904082, 2130904083, 2130904084,
            2130904085, 2130904086, 2130904087, 2130904088, 2130904099
        };
        
        public static final int RadarView_center_text = 0;
        
        public static final int RadarView_center_text_color = 1;
        
        public static final int RadarView_center_text_size = 2;
        
        public static final int RadarView_layer_line_color = 3;
        
        public static final int RadarView_layer_line_width = 4;
        
        public static final int RadarView_max_value = 5;
        
        public static final int RadarView_radar_layer = 6;
        
        public static final int RadarView_radar_line_color = 7;
        
        public static final int RadarView_radar_line_enable = 8;
        
        public static final int RadarView_radar_line_width = 9;
        
        public static final int RadarView_rotation_enable = 10;
        
        public static final int RadarView_vertex_icon_margin = 11;
        
        public static final int RadarView_vertex_icon_position = 12;
        
        public static final int RadarView_vertex_icon_size = 13;
        
        public static final int RadarView_vertex_line_color = 14;
        
        public static final int RadarView_vertex_line_width = 15;
        
        public static final int RadarView_vertex_text = 16;
        
        public static final int RadarView_vertex_text_color = 17;
        public static final int RadarView_vertex_text_offset = 18;
        public static final int RadarView_vertex_text_size = 19;
        public static final int RadarView_web_mode = 20;
    }
}
