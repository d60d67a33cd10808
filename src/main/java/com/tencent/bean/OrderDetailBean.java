/*
 * Holds a TotalCount and a List of order entries. Each ListBean mixes course, teacher, payment and
 * user fields as public data with no logic. The field named List does not interfere with the type
 * List, because Java keeps field and type names apart in declarations.
 */
package com.tencent.bean;

import java.util.List;

public class OrderDetailBean {

    public int TotalCount;
    public List<ListBean> List;

    public static class ListBean {

        public int course_id;
        public String course_pic;
        public String course_title;
        public String course_content;
        public String course_start_time;
        public String course_end_time;
        public String course_brief_info;
        /**
         * course_fee is a double here, while the other beans store it as a String.
         */
        public double course_fee;
        public String course_status;
        public int activity_id;

        public String teacher_pic;
        public int teacher_id;
        public String teacher_name;
        public String teacher_brief_info;
        public String teacher_qq;
        public int seqid;
        /**
         * Declared as Object, these fields take whatever value is assigned, so readers must check
         * the runtime type before use.
         */
        public Object account_name;
        public String itemtype;
        public int quantity;
        /**
         * The amounts mix double and int types: pay_fee_discount is an int, while pay_fee and
         * pay_fee_real are doubles.
         */
        public double pay_fee;
        public int pay_fee_discount;
        public double pay_fee_real;
        public String pay_order_id;
        public Object pay_outorder_id;
        public String course_name;
        public Object pay_platform;
        public String pay_time;
        public String create_time;
        public int user_id;
        public Object user_name;
        public int share_user_id;
        public String share_user_type;
        public int platform_percent;
        public int share_percent;
        public int min_person_nums;
        public int pay_person_nums;
        public boolean has_comment;
        public int bargain_money;
        public String bargain_end_time;
        public int bargain_max_percent;
        public int duration;
        public String start_time_show;
        /**
         * The five strext fields are typed Object, while the five intext fields are primitive ints
         * and default to 0.
         */
        public Object strext1;
        public Object strext2;
        public Object strext3;
        public Object strext4;
        public Object strext5;
        public int intext1;
        public int intext2;
        public int intext3;
        public int intext4;
        public int intext5;
        public Object memo;
        public Object is_gived_teacher_vip;
        public Object subject_id;
        public Object is_gived_vip;
        public Object is_sync_wechat;
        public String qq_number;
        public String phone_number;
        public String status;
        public String is_bargain;
        public String validate_msg;
        public String order_type_str;
        public int user_discount;
        public double user_discount_price;
        /**
         * The element type is unspecified, so entries come back as Object.
         */
        public List<?> comment_list;
        public int order_type;
    }
}
