/*
 * Connects Android layout resource ids, view tags and bindable-property ids to the binding classes
 * used by the androidx data binding library. A layout id is first turned into a small local number
 * through a static table. getDataBinder then switches on that number and checks the root view's
 * tag string before it constructs the matching binding object. getLayoutId goes the other way,
 * from a tag string back to a layout resource id, and convertBrIdToString turns a numeric property
 * id into its name. The static initializers fill all three tables, and the shown code only reads
 * them afterwards; the tables and the switch must list the same layouts and tag strings for the
 * lookups to agree.
 */
package org.welvoria.school;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.welvoria.school.databinding.ChatCallElementBindingImpl;
import org.welvoria.school.databinding.DialogChatMembersBindingImpl;
import org.welvoria.school.databinding.DialogFileTypeBindingImpl;
import org.welvoria.school.databinding.DialogRatingBindingImpl;
import org.welvoria.school.databinding.DialogSearchSelectBindingImpl;
import org.welvoria.school.databinding.DialogTimePickerBindingImpl;
import org.welvoria.school.databinding.DialogTimePickerBindingV21Impl;
import org.welvoria.school.databinding.DialogZoomImgBindingImpl;
import org.welvoria.school.databinding.DialogeMemberSearchBindingImpl;
import org.welvoria.school.databinding.FragMusicPlayerBindingImpl;
import org.welvoria.school.databinding.FragmentBilanCaloriesBindingImpl;
import org.welvoria.school.databinding.FragmentBmiBindingImpl;
import org.welvoria.school.databinding.FragmentBmiStudentBindingImpl;
import org.welvoria.school.databinding.FragmentBmrBindingImpl;
import org.welvoria.school.databinding.FragmentBottomPayDialogBindingImpl;
import org.welvoria.school.databinding.FragmentCommentsBindingImpl;
import org.welvoria.school.databinding.FragmentDiscussionBindingImpl;
import org.welvoria.school.databinding.FragmentFeedbackBindingImpl;
import org.welvoria.school.databinding.FragmentInPersonConsultationBindingImpl;
import org.welvoria.school.databinding.FragmentOnlineConsultationBindingImpl;
import org.welvoria.school.databinding.FragmentOnlineGalleryBindingImpl;
import org.welvoria.school.databinding.FragmentPhoneConsultationBindingImpl;
import org.welvoria.school.databinding.FragmentProgramDietsBindingImpl;
import org.welvoria.school.databinding.FragmentProgramExercisesBindingImpl;
import org.welvoria.school.databinding.FragmentReceiptCartBindingImpl;
import org.welvoria.school.databinding.FragmentRepliesBindingImpl;
import org.welvoria.school.databinding.FragmentRequestsBindingImpl;
import org.welvoria.school.databinding.FragmentShoppingCartBindingImpl;
import org.welvoria.school.databinding.FragmentStudentsBindingImpl;
import org.welvoria.school.databinding.FragmentSurveyBindingImpl;
import org.welvoria.school.databinding.FragmentWalletChargingBindingImpl;
import org.welvoria.school.databinding.FrgBtmDlgBuyScoreBindingImpl;
import org.welvoria.school.databinding.FrgFactorsListBindingImpl;
import org.welvoria.school.databinding.FrgFormmakerBindingImpl;
import org.welvoria.school.databinding.FrgGalleryBindingImpl;
import org.welvoria.school.databinding.FrgMchatEntryBindingImpl;
import org.welvoria.school.databinding.FrgMchatMessageBindingImpl;
import org.welvoria.school.databinding.FrgMchatsAllBindingImpl;
import org.welvoria.school.databinding.FrgMchatsGroupBindingImpl;
import org.welvoria.school.databinding.FrgMchatsPrivateBindingImpl;
import org.welvoria.school.databinding.FrgSampleTestBindingImpl;
import org.welvoria.school.databinding.ItemCallHistoryBindingImpl;
import org.welvoria.school.databinding.ItemChatEntryViewBindingImpl;
import org.welvoria.school.databinding.ItemCommentBindingImpl;
import org.welvoria.school.databinding.ItemCommentReplyBindingImpl;
import org.welvoria.school.databinding.ItemDietProgramBindingImpl;
import org.welvoria.school.databinding.ItemExerciseProgramBindingImpl;
import org.welvoria.school.databinding.ItemFeedbackFileBindingImpl;
import org.welvoria.school.databinding.ItemInPersonConsultationBindingImpl;
import org.welvoria.school.databinding.ItemMchatEntryViewBindingImpl;
import org.welvoria.school.databinding.ItemMessageReceiveBindingImpl;
import org.welvoria.school.databinding.ItemMessageSendBindingImpl;
import org.welvoria.school.databinding.ItemOnlineConsultationBindingImpl;
import org.welvoria.school.databinding.ItemPhoneConsultationBindingImpl;
import org.welvoria.school.databinding.ItemRequestBindingImpl;
import org.welvoria.school.databinding.ItemStudentBindingImpl;
import org.welvoria.school.databinding.ItemSurveyAnswerBindingImpl;
import org.welvoria.school.databinding.ItemViewChatMembersBindingImpl;
import org.welvoria.school.databinding.MchatEntryFragmentOldBindingImpl;
import org.welvoria.school.databinding.PartialReplyCommentBindingImpl;
import org.welvoria.school.databinding.PartialReplyMessageBindingImpl;
import org.welvoria.school.databinding.RowChatMessageBindingImpl;
import org.welvoria.school.databinding.RowChatMessageEmptyBindingImpl;
import org.welvoria.school.databinding.RowChatMessageReciveBindingImpl;
import org.welvoria.school.databinding.RowChatMessageSendBindingImpl;
import org.welvoria.school.databinding.RowFactorInfoItemBindingImpl;
import org.welvoria.school.databinding.RowFactorListBindingImpl;
import org.welvoria.school.databinding.RowFormElementListBindingImpl;
import org.welvoria.school.databinding.RowReceiptCartListBindingImpl;
import org.welvoria.school.databinding.RowSearchSelectListBindingImpl;
import org.welvoria.school.databinding.RowShoppingListBindingImpl;

/**
 * Overrides the four lookup methods of DataBinderMapper and holds no instance fields, so every
 * instance answers from the same static tables. Each layout is named in four places: a LAYOUT_
 * constant, a put into INTERNAL_LAYOUT_ID_LOOKUP, a switch case in getDataBinder and a tag key in
 * InnerLayoutIdLookup. Leaving any one of them out makes that layout resolve to null or 0 instead
 * of a binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {


    /**
     * Local numbers start at 1, not 0, because SparseIntArray.get returns 0 for a key it does not
     * hold, and getDataBinder reads 0 as "not a layout of this mapper". Each number must be
     * unique, since the switch uses them as case labels and Java rejects a repeated constant label
     * at compile time.
     */
    private static final int LAYOUT_CHATCALLELEMENT = 1;


    private static final int LAYOUT_DIALOGCHATMEMBERS = 2;


    private static final int LAYOUT_DIALOGFILETYPE = 3;


    private static final int LAYOUT_DIALOGRATING = 4;


    private static final int LAYOUT_DIALOGSEARCHSELECT = 5;


    /**
     * dialog_time_picker has two binding classes but only this one local number. Its switch case
     * tells the variants apart by the view tag, not by a second constant.
     */
    private static final int LAYOUT_DIALOGTIMEPICKER = 6;


    private static final int LAYOUT_DIALOGZOOMIMG = 7;


    /**
     * The constant keeps the layout's spelling, dialoge_member_search, with the letters run
     * together. The tag string, the table key and the error text below must all spell the name the
     * same way.
     */
    private static final int LAYOUT_DIALOGEMEMBERSEARCH = 8;


    private static final int LAYOUT_FRAGMUSICPLAYER = 9;


    private static final int LAYOUT_FRAGMENTBILANCALORIES = 10;


    private static final int LAYOUT_FRAGMENTBMI = 11;


    private static final int LAYOUT_FRAGMENTBMISTUDENT = 12;


    private static final int LAYOUT_FRAGMENTBMR = 13;


    private static final int LAYOUT_FRAGMENTBOTTOMPAYDIALOG = 14;


    private static final int LAYOUT_FRAGMENTCOMMENTS = 15;


    private static final int LAYOUT_FRAGMENTDISCUSSION = 16;


    private static final int LAYOUT_FRAGMENTFEEDBACK = 17;


    private static final int LAYOUT_FRAGMENTINPERSONCONSULTATION = 18;


    private static final int LAYOUT_FRAGMENTONLINECONSULTATION = 19;


    private static final int LAYOUT_FRAGMENTONLINEGALLERY = 20;


    private static final int LAYOUT_FRAGMENTPHONECONSULTATION = 21;


    private static final int LAYOUT_FRAGMENTPROGRAMDIETS = 22;


    private static final int LAYOUT_FRAGMENTPROGRAMEXERCISES = 23;


    private static final int LAYOUT_FRAGMENTRECEIPTCART = 24;


    private static final int LAYOUT_FRAGMENTREPLIES = 25;


    private static final int LAYOUT_FRAGMENTREQUESTS = 26;


    private static final int LAYOUT_FRAGMENTSHOPPINGCART = 27;


    private static final int LAYOUT_FRAGMENTSTUDENTS = 28;


    private static final int LAYOUT_FRAGMENTSURVEY = 29;


    private static final int LAYOUT_FRAGMENTWALLETCHARGING = 30;


    private static final int LAYOUT_FRGBTMDLGBUYSCORE = 31;


    private static final int LAYOUT_FRGFACTORSLIST = 32;


    private static final int LAYOUT_FRGFORMMAKER = 33;


    private static final int LAYOUT_FRGGALLERY = 34;


    private static final int LAYOUT_FRGMCHATENTRY = 35;


    private static final int LAYOUT_FRGMCHATMESSAGE = 36;


    private static final int LAYOUT_FRGMCHATSALL = 37;


    private static final int LAYOUT_FRGMCHATSGROUP = 38;


    private static final int LAYOUT_FRGMCHATSPRIVATE = 39;


    private static final int LAYOUT_FRGSAMPLETEST = 40;


    private static final int LAYOUT_ITEMCALLHISTORY = 41;


    private static final int LAYOUT_ITEMCHATENTRYVIEW = 42;


    private static final int LAYOUT_ITEMCOMMENT = 43;


    private static final int LAYOUT_ITEMCOMMENTREPLY = 44;


    private static final int LAYOUT_ITEMDIETPROGRAM = 45;


    private static final int LAYOUT_ITEMEXERCISEPROGRAM = 46;


    private static final int LAYOUT_ITEMFEEDBACKFILE = 47;


    private static final int LAYOUT_ITEMINPERSONCONSULTATION = 48;


    private static final int LAYOUT_ITEMMCHATENTRYVIEW = 49;


    private static final int LAYOUT_ITEMMESSAGERECEIVE = 50;


    private static final int LAYOUT_ITEMMESSAGESEND = 51;


    private static final int LAYOUT_ITEMONLINECONSULTATION = 52;


    private static final int LAYOUT_ITEMPHONECONSULTATION = 53;


    private static final int LAYOUT_ITEMREQUEST = 54;


    private static final int LAYOUT_ITEMSTUDENT = 55;


    private static final int LAYOUT_ITEMSURVEYANSWER = 56;


    private static final int LAYOUT_ITEMVIEWCHATMEMBERS = 57;


    private static final int LAYOUT_MCHATENTRYFRAGMENTOLD = 58;


    private static final int LAYOUT_PARTIALREPLYCOMMENT = 59;


    private static final int LAYOUT_PARTIALREPLYMESSAGE = 60;


    private static final int LAYOUT_ROWCHATMESSAGE = 61;


    private static final int LAYOUT_ROWCHATMESSAGEEMPTY = 62;


    private static final int LAYOUT_ROWCHATMESSAGERECIVE = 63;


    private static final int LAYOUT_ROWCHATMESSAGESEND = 64;


    private static final int LAYOUT_ROWFACTORINFOITEM = 65;


    private static final int LAYOUT_ROWFACTORLIST = 66;


    private static final int LAYOUT_ROWFORMELEMENTLIST = 67;


    private static final int LAYOUT_ROWRECEIPTCARTLIST = 68;


    private static final int LAYOUT_ROWSEARCHSELECTLIST = 69;


    /**
     * This is the highest local number, 70, which equals the number of layouts and the capacity
     * given to INTERNAL_LAYOUT_ID_LOOKUP. The numbers run from 1 to 70 with no gaps, but the
     * switch does not depend on them being contiguous; it only needs them to be distinct and above
     * 0.
     */
    private static final int LAYOUT_ROWSHOPPINGLIST = 70;

    /**
     * Keys are R.layout resource ids and values are the local numbers above. The capacity of 70
     * matches the 70 puts in the static block, so the array does not have to grow while it is
     * being filled. A key that is not present reads back as 0, and the code relies on that.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(70);

    static {
        // Java runs this block once, when the class is initialized and before any method here can
        // read the table. A layout left out of this block makes getDataBinder return null for it
        // even if its switch case exists, because the lookup then gives 0.
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.chat_call_element, LAYOUT_CHATCALLELEMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.dialog_chat_members, LAYOUT_DIALOGCHATMEMBERS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.dialog_file_type, LAYOUT_DIALOGFILETYPE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.dialog_rating, LAYOUT_DIALOGRATING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.dialog_search_select, LAYOUT_DIALOGSEARCHSELECT);
        // dialog_time_picker gets a single entry because both of its variants share one R.layout
        // id. The variant is chosen later from the view tag, not here.
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.dialog_time_picker, LAYOUT_DIALOGTIMEPICKER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.dialog_zoom_img, LAYOUT_DIALOGZOOMIMG);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.dialoge_member_search, LAYOUT_DIALOGEMEMBERSEARCH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.frag_music_player, LAYOUT_FRAGMUSICPLAYER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.fragment_bilan_calories, LAYOUT_FRAGMENTBILANCALORIES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.fragment_bmi, LAYOUT_FRAGMENTBMI);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.fragment_bmi_student, LAYOUT_FRAGMENTBMISTUDENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.fragment_bmr, LAYOUT_FRAGMENTBMR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.fragment_bottom_pay_dialog, LAYOUT_FRAGMENTBOTTOMPAYDIALOG);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.fragment_comments, LAYOUT_FRAGMENTCOMMENTS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.fragment_discussion, LAYOUT_FRAGMENTDISCUSSION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.fragment_feedback, LAYOUT_FRAGMENTFEEDBACK);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.fragment_in_person_consultation, LAYOUT_FRAGMENTINPERSONCONSULTATION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.fragment_online_consultation, LAYOUT_FRAGMENTONLINECONSULTATION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.fragment_online_gallery, LAYOUT_FRAGMENTONLINEGALLERY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.fragment_phone_consultation, LAYOUT_FRAGMENTPHONECONSULTATION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.fragment_program_diets, LAYOUT_FRAGMENTPROGRAMDIETS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.fragment_program_exercises, LAYOUT_FRAGMENTPROGRAMEXERCISES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.fragment_receipt_cart, LAYOUT_FRAGMENTRECEIPTCART);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.fragment_replies, LAYOUT_FRAGMENTREPLIES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.fragment_requests, LAYOUT_FRAGMENTREQUESTS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.fragment_shopping_cart, LAYOUT_FRAGMENTSHOPPINGCART);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.fragment_students, LAYOUT_FRAGMENTSTUDENTS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.fragment_survey, LAYOUT_FRAGMENTSURVEY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.fragment_wallet_charging, LAYOUT_FRAGMENTWALLETCHARGING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.frg_btm_dlg_buy_score, LAYOUT_FRGBTMDLGBUYSCORE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.frg_factors_list, LAYOUT_FRGFACTORSLIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.frg_formmaker, LAYOUT_FRGFORMMAKER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.frg_gallery, LAYOUT_FRGGALLERY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.frg_mchat_entry, LAYOUT_FRGMCHATENTRY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.frg_mchat_message, LAYOUT_FRGMCHATMESSAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.frg_mchats_all, LAYOUT_FRGMCHATSALL);
        // Each key is a distinct resource id. A repeated key would silently keep only the local
        // number from the later put, because SparseIntArray.put replaces an existing mapping.
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.frg_mchats_group, LAYOUT_FRGMCHATSGROUP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.frg_mchats_private, LAYOUT_FRGMCHATSPRIVATE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.frg_sample_test, LAYOUT_FRGSAMPLETEST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.item_call_history, LAYOUT_ITEMCALLHISTORY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.item_chat_entry_view, LAYOUT_ITEMCHATENTRYVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.item_comment, LAYOUT_ITEMCOMMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.item_comment_reply, LAYOUT_ITEMCOMMENTREPLY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.item_diet_program, LAYOUT_ITEMDIETPROGRAM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.item_exercise_program, LAYOUT_ITEMEXERCISEPROGRAM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.item_feedback_file, LAYOUT_ITEMFEEDBACKFILE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.item_in_person_consultation, LAYOUT_ITEMINPERSONCONSULTATION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.item_mchat_entry_view, LAYOUT_ITEMMCHATENTRYVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.item_message_receive, LAYOUT_ITEMMESSAGERECEIVE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.item_message_send, LAYOUT_ITEMMESSAGESEND);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.item_online_consultation, LAYOUT_ITEMONLINECONSULTATION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.item_phone_consultation, LAYOUT_ITEMPHONECONSULTATION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.item_request, LAYOUT_ITEMREQUEST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.item_student, LAYOUT_ITEMSTUDENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.item_survey_answer, LAYOUT_ITEMSURVEYANSWER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.item_view_chat_members, LAYOUT_ITEMVIEWCHATMEMBERS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.mchat_entry_fragment_old, LAYOUT_MCHATENTRYFRAGMENTOLD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.partial_reply_comment, LAYOUT_PARTIALREPLYCOMMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.partial_reply_message, LAYOUT_PARTIALREPLYMESSAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.row_chat_message, LAYOUT_ROWCHATMESSAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.row_chat_message_empty, LAYOUT_ROWCHATMESSAGEEMPTY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.row_chat_message_recive, LAYOUT_ROWCHATMESSAGERECIVE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.row_chat_message_send, LAYOUT_ROWCHATMESSAGESEND);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.row_factor_info_item, LAYOUT_ROWFACTORINFOITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.row_factor_list, LAYOUT_ROWFACTORLIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.row_form_element_list, LAYOUT_ROWFORMELEMENTLIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.row_receipt_cart_list, LAYOUT_ROWRECEIPTCARTLIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.row_search_select_list, LAYOUT_ROWSEARCHSELECTLIST);
        // This is the last of the 70 entries. A new layout needs its put added here, alongside its
        // constant, switch case and tag key.
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.welvoria.school.R.layout.row_shopping_list, LAYOUT_ROWSHOPPINGLIST);
    }

    /**
     * Builds the binding for a single root view in this order: resource id, then local number,
     * then switch case, then tag check, then constructor. It returns null when layoutId is not in
     * the table, throws RuntimeException when the view has no tag, and throws
     * IllegalArgumentException when the tag does not match. For example, R.layout.dialog_rating
     * with tag "layout/dialog_rating_0" gives 4 and then a new DialogRatingBindingImpl. The same
     * id with tag "layout/dialog_file_type_0" throws.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For a resource id that was never put into the table, SparseIntArray.get returns its
        // default of 0. That is why the local numbers begin at 1.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // The range check comes before any use of the view. For a layout that is not in the table,
        // the method returns null without reading a tag, even if view is null. For a known layout,
        // a null view throws NullPointerException from getTag.
        if(localizedLayoutId > 0) {
            // The tag is the only link between the inflated view and the layout variant it came
            // from. It is read once here and compared as an Object in every case below.
            final Object tag = view.getTag();
            // A missing tag is reported for every known layout before the switch, so no case has
            // to handle null.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Every case returns a new binding or throws, so control leaves the switch only for a
            // local number that has no case. That path ends at the final return null.
            switch(localizedLayoutId) {
                case  LAYOUT_CHATCALLELEMENT: {
                    // The tag must match exactly, including the folder part and the "_0" suffix,
                    // and the comparison is case-sensitive. The literal is the receiver, so a tag
                    // of any type can be compared: String.equals returns false for a non-String
                    // object instead of throwing, and such a tag reaches the throw below.
                    if ("layout/chat_call_element_0".equals(tag)) {
                        // The binding receives both the component passed in by the caller and the
                        // tagged root view. A new object is created on each call; nothing is
                        // cached here.
                        return new ChatCallElementBindingImpl(component, view);
                    }
                    // Reached when the layout id matched but the tag names another layout or
                    // variant, for example a view tagged "layout/dialog_rating_0" passed with
                    // R.layout.chat_call_element. The message includes the tag that was received
                    // so the mismatch can be traced.
                    throw new IllegalArgumentException("The tag for chat_call_element is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGCHATMEMBERS: {
                    if ("layout/dialog_chat_members_0".equals(tag)) {
                        return new DialogChatMembersBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_chat_members is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGFILETYPE: {
                    if ("layout/dialog_file_type_0".equals(tag)) {
                        return new DialogFileTypeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_file_type is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGRATING: {
                    if ("layout/dialog_rating_0".equals(tag)) {
                        return new DialogRatingBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_rating is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGSEARCHSELECT: {
                    if ("layout/dialog_search_select_0".equals(tag)) {
                        return new DialogSearchSelectBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_search_select is invalid. Received: " + tag);
                }
                // This is the only case with more than one accepted tag. Both tags reach it
                // through the same local number, 6.
                case  LAYOUT_DIALOGTIMEPICKER: {
                    // A tag from the plain layout folder selects DialogTimePickerBindingImpl.
                    if ("layout/dialog_time_picker_0".equals(tag)) {
                        return new DialogTimePickerBindingImpl(component, view);
                    }
                    // A tag from the layout-v21 folder selects DialogTimePickerBindingV21Impl. The
                    // two checks can run in either order, because a tag can equal at most one of
                    // the two strings.
                    if ("layout-v21/dialog_time_picker_0".equals(tag)) {
                        return new DialogTimePickerBindingV21Impl(component, view);
                    }
                    // Any other tag throws, even though the layout id itself matched, for example
                    // a variant folder that is not one of the two listed above.
                    throw new IllegalArgumentException("The tag for dialog_time_picker is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGZOOMIMG: {
                    if ("layout/dialog_zoom_img_0".equals(tag)) {
                        return new DialogZoomImgBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_zoom_img is invalid. Received: " + tag);
                }
                // The switch label, tag literal and error text all use dialoge_member_search as
                // written. Changing one spelling without the others breaks the match with the key
                // in InnerLayoutIdLookup.
                case  LAYOUT_DIALOGEMEMBERSEARCH: {
                    if ("layout/dialoge_member_search_0".equals(tag)) {
                        return new DialogeMemberSearchBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialoge_member_search is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMUSICPLAYER: {
                    if ("layout/frag_music_player_0".equals(tag)) {
                        return new FragMusicPlayerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for frag_music_player is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTBILANCALORIES: {
                    if ("layout/fragment_bilan_calories_0".equals(tag)) {
                        return new FragmentBilanCaloriesBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_bilan_calories is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTBMI: {
                    if ("layout/fragment_bmi_0".equals(tag)) {
                        return new FragmentBmiBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_bmi is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTBMISTUDENT: {
                    if ("layout/fragment_bmi_student_0".equals(tag)) {
                        return new FragmentBmiStudentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_bmi_student is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTBMR: {
                    if ("layout/fragment_bmr_0".equals(tag)) {
                        return new FragmentBmrBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_bmr is invalid. Received: " + tag);
                }
                // Cases follow the same order as the constants and the static block, so a new
                // layout can be placed by name in all the lists at once. The switch itself does
                // not depend on that order.
                case  LAYOUT_FRAGMENTBOTTOMPAYDIALOG: {
                    if ("layout/fragment_bottom_pay_dialog_0".equals(tag)) {
                        return new FragmentBottomPayDialogBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_bottom_pay_dialog is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTCOMMENTS: {
                    if ("layout/fragment_comments_0".equals(tag)) {
                        return new FragmentCommentsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_comments is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTDISCUSSION: {
                    if ("layout/fragment_discussion_0".equals(tag)) {
                        return new FragmentDiscussionBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_discussion is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTFEEDBACK: {
                    if ("layout/fragment_feedback_0".equals(tag)) {
                        return new FragmentFeedbackBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_feedback is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTINPERSONCONSULTATION: {
                    if ("layout/fragment_in_person_consultation_0".equals(tag)) {
                        return new FragmentInPersonConsultationBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_in_person_consultation is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTONLINECONSULTATION: {
                    if ("layout/fragment_online_consultation_0".equals(tag)) {
                        return new FragmentOnlineConsultationBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_online_consultation is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTONLINEGALLERY: {
                    if ("layout/fragment_online_gallery_0".equals(tag)) {
                        return new FragmentOnlineGalleryBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_online_gallery is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTPHONECONSULTATION: {
                    if ("layout/fragment_phone_consultation_0".equals(tag)) {
                        return new FragmentPhoneConsultationBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_phone_consultation is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTPROGRAMDIETS: {
                    if ("layout/fragment_program_diets_0".equals(tag)) {
                        return new FragmentProgramDietsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_program_diets is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTPROGRAMEXERCISES: {
                    if ("layout/fragment_program_exercises_0".equals(tag)) {
                        return new FragmentProgramExercisesBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_program_exercises is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTRECEIPTCART: {
                    if ("layout/fragment_receipt_cart_0".equals(tag)) {
                        return new FragmentReceiptCartBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_receipt_cart is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTREPLIES: {
                    if ("layout/fragment_replies_0".equals(tag)) {
                        return new FragmentRepliesBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_replies is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTREQUESTS: {
                    if ("layout/fragment_requests_0".equals(tag)) {
                        return new FragmentRequestsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_requests is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSHOPPINGCART: {
                    if ("layout/fragment_shopping_cart_0".equals(tag)) {
                        return new FragmentShoppingCartBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_shopping_cart is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSTUDENTS: {
                    if ("layout/fragment_students_0".equals(tag)) {
                        return new FragmentStudentsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_students is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSURVEY: {
                    if ("layout/fragment_survey_0".equals(tag)) {
                        return new FragmentSurveyBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_survey is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTWALLETCHARGING: {
                    if ("layout/fragment_wallet_charging_0".equals(tag)) {
                        return new FragmentWalletChargingBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_wallet_charging is invalid. Received: " + tag);
                }
                // The tag literal has to stay identical to the key for the same layout in
                // InnerLayoutIdLookup. If they differ, getLayoutId would resolve a tag that this
                // case then rejects, or the reverse.
                case  LAYOUT_FRGBTMDLGBUYSCORE: {
                    if ("layout/frg_btm_dlg_buy_score_0".equals(tag)) {
                        return new FrgBtmDlgBuyScoreBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for frg_btm_dlg_buy_score is invalid. Received: " + tag);
                }
                case  LAYOUT_FRGFACTORSLIST: {
                    if ("layout/frg_factors_list_0".equals(tag)) {
                        return new FrgFactorsListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for frg_factors_list is invalid. Received: " + tag);
                }
                case  LAYOUT_FRGFORMMAKER: {
                    if ("layout/frg_formmaker_0".equals(tag)) {
                        return new FrgFormmakerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for frg_formmaker is invalid. Received: " + tag);
                }
                case  LAYOUT_FRGGALLERY: {
                    if ("layout/frg_gallery_0".equals(tag)) {
                        return new FrgGalleryBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for frg_gallery is invalid. Received: " + tag);
                }
                case  LAYOUT_FRGMCHATENTRY: {
                    if ("layout/frg_mchat_entry_0".equals(tag)) {
                        return new FrgMchatEntryBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for frg_mchat_entry is invalid. Received: " + tag);
                }
                case  LAYOUT_FRGMCHATMESSAGE: {
                    if ("layout/frg_mchat_message_0".equals(tag)) {
                        return new FrgMchatMessageBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for frg_mchat_message is invalid. Received: " + tag);
                }
                case  LAYOUT_FRGMCHATSALL: {
                    if ("layout/frg_mchats_all_0".equals(tag)) {
                        return new FrgMchatsAllBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for frg_mchats_all is invalid. Received: " + tag);
                }
                case  LAYOUT_FRGMCHATSGROUP: {
                    if ("layout/frg_mchats_group_0".equals(tag)) {
                        return new FrgMchatsGroupBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for frg_mchats_group is invalid. Received: " + tag);
                }
                case  LAYOUT_FRGMCHATSPRIVATE: {
                    if ("layout/frg_mchats_private_0".equals(tag)) {
                        return new FrgMchatsPrivateBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for frg_mchats_private is invalid. Received: " + tag);
                }
                case  LAYOUT_FRGSAMPLETEST: {
                    if ("layout/frg_sample_test_0".equals(tag)) {
                        return new FrgSampleTestBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for frg_sample_test is invalid. Received: " + tag);
                }
                // Trace for this case: R.layout.item_call_history gives local number 41. A view
                // tagged "layout/item_call_history_0" yields ItemCallHistoryBindingImpl, and any
                // other non-null tag throws.
                case  LAYOUT_ITEMCALLHISTORY: {
                    if ("layout/item_call_history_0".equals(tag)) {
                        return new ItemCallHistoryBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_call_history is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMCHATENTRYVIEW: {
                    if ("layout/item_chat_entry_view_0".equals(tag)) {
                        return new ItemChatEntryViewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_chat_entry_view is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMCOMMENT: {
                    if ("layout/item_comment_0".equals(tag)) {
                        return new ItemCommentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_comment is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMCOMMENTREPLY: {
                    if ("layout/item_comment_reply_0".equals(tag)) {
                        return new ItemCommentReplyBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_comment_reply is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMDIETPROGRAM: {
                    if ("layout/item_diet_program_0".equals(tag)) {
                        return new ItemDietProgramBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_diet_program is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMEXERCISEPROGRAM: {
                    if ("layout/item_exercise_program_0".equals(tag)) {
                        return new ItemExerciseProgramBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_exercise_program is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMFEEDBACKFILE: {
                    if ("layout/item_feedback_file_0".equals(tag)) {
                        return new ItemFeedbackFileBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_feedback_file is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMINPERSONCONSULTATION: {
                    if ("layout/item_in_person_consultation_0".equals(tag)) {
                        return new ItemInPersonConsultationBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_in_person_consultation is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMMCHATENTRYVIEW: {
                    if ("layout/item_mchat_entry_view_0".equals(tag)) {
                        return new ItemMchatEntryViewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_mchat_entry_view is invalid. Received: " + tag);
                }
                // The received and sent message layouts have separate local numbers, 50 and 51,
                // and separate tags. A view inflated from one cannot be bound as the other.
                case  LAYOUT_ITEMMESSAGERECEIVE: {
                    if ("layout/item_message_receive_0".equals(tag)) {
                        return new ItemMessageReceiveBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_message_receive is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMMESSAGESEND: {
                    if ("layout/item_message_send_0".equals(tag)) {
                        return new ItemMessageSendBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_message_send is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMONLINECONSULTATION: {
                    if ("layout/item_online_consultation_0".equals(tag)) {
                        return new ItemOnlineConsultationBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_online_consultation is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMPHONECONSULTATION: {
                    if ("layout/item_phone_consultation_0".equals(tag)) {
                        return new ItemPhoneConsultationBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_phone_consultation is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMREQUEST: {
                    if ("layout/item_request_0".equals(tag)) {
                        return new ItemRequestBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_request is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMSTUDENT: {
                    if ("layout/item_student_0".equals(tag)) {
                        return new ItemStudentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_student is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMSURVEYANSWER: {
                    if ("layout/item_survey_answer_0".equals(tag)) {
                        return new ItemSurveyAnswerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_survey_answer is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMVIEWCHATMEMBERS: {
                    if ("layout/item_view_chat_members_0".equals(tag)) {
                        return new ItemViewChatMembersBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_view_chat_members is invalid. Received: " + tag);
                }
                // Like every other case, this one accepts only the single plain-folder tag for its
                // layout.
                case  LAYOUT_MCHATENTRYFRAGMENTOLD: {
                    if ("layout/mchat_entry_fragment_old_0".equals(tag)) {
                        return new MchatEntryFragmentOldBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for mchat_entry_fragment_old is invalid. Received: " + tag);
                }
                case  LAYOUT_PARTIALREPLYCOMMENT: {
                    if ("layout/partial_reply_comment_0".equals(tag)) {
                        return new PartialReplyCommentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for partial_reply_comment is invalid. Received: " + tag);
                }
                case  LAYOUT_PARTIALREPLYMESSAGE: {
                    if ("layout/partial_reply_message_0".equals(tag)) {
                        return new PartialReplyMessageBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for partial_reply_message is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWCHATMESSAGE: {
                    if ("layout/row_chat_message_0".equals(tag)) {
                        return new RowChatMessageBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for row_chat_message is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWCHATMESSAGEEMPTY: {
                    if ("layout/row_chat_message_empty_0".equals(tag)) {
                        return new RowChatMessageEmptyBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for row_chat_message_empty is invalid. Received: " + tag);
                }
                // The tag literal, constant and class name keep the spelling "recive" from the
                // layout name. The send counterpart in the next case uses local number 64.
                case  LAYOUT_ROWCHATMESSAGERECIVE: {
                    if ("layout/row_chat_message_recive_0".equals(tag)) {
                        return new RowChatMessageReciveBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for row_chat_message_recive is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWCHATMESSAGESEND: {
                    if ("layout/row_chat_message_send_0".equals(tag)) {
                        return new RowChatMessageSendBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for row_chat_message_send is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWFACTORINFOITEM: {
                    if ("layout/row_factor_info_item_0".equals(tag)) {
                        return new RowFactorInfoItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for row_factor_info_item is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWFACTORLIST: {
                    if ("layout/row_factor_list_0".equals(tag)) {
                        return new RowFactorListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for row_factor_list is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWFORMELEMENTLIST: {
                    if ("layout/row_form_element_list_0".equals(tag)) {
                        return new RowFormElementListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for row_form_element_list is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWRECEIPTCARTLIST: {
                    if ("layout/row_receipt_cart_list_0".equals(tag)) {
                        return new RowReceiptCartListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for row_receipt_cart_list is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWSEARCHSELECTLIST: {
                    if ("layout/row_search_select_list_0".equals(tag)) {
                        return new RowSearchSelectListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for row_search_select_list is invalid. Received: " + tag);
                }
                // Last case, local number 70. It completes one case for each of the 70 entries in
                // INTERNAL_LAYOUT_ID_LOOKUP.
                case  LAYOUT_ROWSHOPPINGLIST: {
                    if ("layout/row_shopping_list_0".equals(tag)) {
                        return new RowShoppingListBindingImpl(component, view);
                    }
                    // As in every case, a wrong tag ends with an exception rather than falling
                    // through to the next case.
                    throw new IllegalArgumentException("The tag for row_shopping_list is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when layoutId is missing from INTERNAL_LAYOUT_ID_LOOKUP, because every case
        // inside the switch either returns or throws. A null result tells the caller that this
        // mapper has no binding for that layout.
        return null;
    }

    /**
     * Handles a layout whose root inflates to several views, and reads only the tag of the first
     * view. The switch below has no cases, so for a layout in the table the method returns null
     * once views[0] has a tag, and throws RuntimeException when it has none. Layouts outside the
     * table return null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup, so views[0] below is never read
        // out of range.
        if(views == null || views.length == 0) {
            return null;
        }
        // This uses the same resource-id-to-local-number table as the single-view method, with 0
        // again meaning an unknown layout.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first element is checked; the tags of the other views are never read. A
            // null first element throws NullPointerException from getTag.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // With no case labels, every local number leaves the switch straight away and reaches
            // the return null below.
            switch(localizedLayoutId) {
            }
        }
        return null;
    }

    /**
     * Reverse lookup from a tag string to a layout resource id, with 0 as the answer for
     * "unknown". For example, "layout/fragment_bmi_0" gives R.layout.fragment_bmi, while
     * "layout/fragment_bmi_1" and "" both give 0.
     */
    @Override
    public int getLayoutId(String tag) {
        // A null tag returns 0 before sKeys is touched, so InnerLayoutIdLookup is not initialized
        // just to reject it.
        if (tag == null) {
            return 0;
        }
        // The first access to InnerLayoutIdLookup.sKeys runs that class's static block. Both
        // "layout/dialog_time_picker_0" and "layout-v21/dialog_time_picker_0" return
        // R.layout.dialog_time_picker here, even though getDataBinder builds a different class for
        // each.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        // The null test comes before unboxing. Without it, a missing key would make the
        // conditional unbox null and throw NullPointerException instead of returning 0.
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Turns a numeric bindable-property id into its name, using InnerBrLookup. For example, 0
     * gives "_all" and 25 gives "message".
     */
    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for a key it does not hold, so ids outside 0 to 68, such as
        // 69 or -1, give null. The first call here runs InnerBrLookup's static block.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        // A miss passes through as null. getLayoutId does not do this; it turns a miss into 0.
        return tmpVal;
    }

    /**
     * Lists further mappers that the data binding library is meant to consult along with this one.
     * The list here always contains exactly one mapper, from the library's base adapters package.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // A capacity of 1 matches the single element added, so the list does not grow.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // A new instance of the base adapters mapper is created on every call. That mapper has the
        // same simple class name as this one but lives in a different package, which is why the
        // name is fully qualified.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Holds the id-to-name table for bindable properties. Because it is a separate nested class,
     * Java's initialization rules build the table only when convertBrIdToString first reads sKeys,
     * not when DataBinderMapperImpl itself is loaded.
     */
    private static class InnerBrLookup {
        /**
         * A capacity of 69 matches the ids 0 through 68 put below.
         */
        static final SparseArray<String> sKeys = new SparseArray<String>(69);

        static {
            // Id 0 maps to "_all", and the other names follow from 1 upward in plain ASCII order.
            // So uppercase sorts before lowercase (mChatMessageAdapter at 23 comes before
            // masterAdapter at 24), and an underscore sorts after uppercase (scorePayEnable at 45
            // comes before score_name at 46).
            sKeys.put(0, "_all");
            sKeys.put(1, "allowClose");
            sKeys.put(2, "allowedCalorie");
            sKeys.put(3, "attachEnable");
            sKeys.put(4, "birthDate");
            sKeys.put(5, "caloriesBurned");
            sKeys.put(6, "caloriesReceived");
            sKeys.put(7, "checkedImage");
            sKeys.put(8, "coinCount");
            sKeys.put(9, "coinName");
            sKeys.put(10, "comment");
            sKeys.put(11, "cost");
            sKeys.put(12, "endLoading");
            sKeys.put(13, "extremelyObese");
            sKeys.put(14, "factor");
            sKeys.put(15, "factorsAdapter");
            sKeys.put(16, "fetchResult");
            sKeys.put(17, "file");
            sKeys.put(18, "fileEnable");
            sKeys.put(19, "formMakerAdapter");
            sKeys.put(20, "height");
            sKeys.put(21, "liked");
            sKeys.put(22, "loading");
            sKeys.put(23, "mChatMessageAdapter");
            sKeys.put(24, "masterAdapter");
            sKeys.put(25, "message");
            sKeys.put(26, "networkProblem");
            sKeys.put(27, "newMessageCount");
            sKeys.put(28, "noContent");
            sKeys.put(29, "normal");
            sKeys.put(30, "obese");
            sKeys.put(31, "overweight");
            sKeys.put(32, "pbLoading");
            sKeys.put(33, "percentage");
            sKeys.put(34, "photoEnable");
            sKeys.put(35, "price");
            sKeys.put(36, "product");
            sKeys.put(37, "program");
            sKeys.put(38, "questionTitle");
            sKeys.put(39, "radioButton");
            sKeys.put(40, "receiptCartAdapter");
            sKeys.put(41, "recyclerData");
            sKeys.put(42, "reply");
            sKeys.put(43, "request");
            sKeys.put(44, "ribbonColor");
            sKeys.put(45, "scorePayEnable");
            // Names are stored exactly as written, underscores included. convertBrIdToString(46)
            // returns "score_name" and no camel-case form.
            sKeys.put(46, "score_name");
            sKeys.put(47, "score_to_pay");
            sKeys.put(48, "searchSelectAdapter");
            sKeys.put(49, "sending");
            sKeys.put(50, "shoppingAdapter");
            sKeys.put(51, "showClose");
            sKeys.put(52, "showNewMessageCnt");
            sKeys.put(53, "showNewTvMessage");
            sKeys.put(54, "showSendBtn");
            sKeys.put(55, "student");
            sKeys.put(56, "survey");
            sKeys.put(57, "threeDaysAgo");
            sKeys.put(58, "tile");
            sKeys.put(59, "tileData");
            sKeys.put(60, "today");
            sKeys.put(61, "total_score_to_money");
            sKeys.put(62, "twoDaysAgo");
            sKeys.put(63, "underweight");
            sKeys.put(64, "usedCalorie");
            sKeys.put(65, "videoEnable");
            sKeys.put(66, "voiceEnable");
            sKeys.put(67, "weight");
            // This is the highest id, 68. Any larger id is not in the array, and
            // convertBrIdToString returns null for it.
            sKeys.put(68, "yesterday");
        }
    }

    /**
     * Maps tag strings to layout resource ids for getLayoutId, and is filled on first use in the
     * same way as InnerBrLookup. Its keys must match the tag literals in getDataBinder character
     * for character.
     */
    private static class InnerLayoutIdLookup {
        /**
         * The capacity of 71 equals the number of keys put below: one tag for each of the 70
         * layouts, plus a second tag for dialog_time_picker.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(71);

        static {
            sKeys.put("layout/chat_call_element_0", org.welvoria.school.R.layout.chat_call_element);
            sKeys.put("layout/dialog_chat_members_0", org.welvoria.school.R.layout.dialog_chat_members);
            sKeys.put("layout/dialog_file_type_0", org.welvoria.school.R.layout.dialog_file_type);
            sKeys.put("layout/dialog_rating_0", org.welvoria.school.R.layout.dialog_rating);
            sKeys.put("layout/dialog_search_select_0", org.welvoria.school.R.layout.dialog_search_select);
            // This key and the next one share a value, so the map is not one-to-one. Going from
            // the resource id back to a tag would be ambiguous for this layout.
            sKeys.put("layout/dialog_time_picker_0", org.welvoria.school.R.layout.dialog_time_picker);
            // This is the second folder variant of the same layout. It makes the tag count one
            // higher than the layout count, which is why the map holds 71 entries.
            sKeys.put("layout-v21/dialog_time_picker_0", org.welvoria.school.R.layout.dialog_time_picker);
            sKeys.put("layout/dialog_zoom_img_0", org.welvoria.school.R.layout.dialog_zoom_img);
            sKeys.put("layout/dialoge_member_search_0", org.welvoria.school.R.layout.dialoge_member_search);
            sKeys.put("layout/frag_music_player_0", org.welvoria.school.R.layout.frag_music_player);
            sKeys.put("layout/fragment_bilan_calories_0", org.welvoria.school.R.layout.fragment_bilan_calories);
            sKeys.put("layout/fragment_bmi_0", org.welvoria.school.R.layout.fragment_bmi);
            sKeys.put("layout/fragment_bmi_student_0", org.welvoria.school.R.layout.fragment_bmi_student);
            sKeys.put("layout/fragment_bmr_0", org.welvoria.school.R.layout.fragment_bmr);
            sKeys.put("layout/fragment_bottom_pay_dialog_0", org.welvoria.school.R.layout.fragment_bottom_pay_dialog);
            sKeys.put("layout/fragment_comments_0", org.welvoria.school.R.layout.fragment_comments);
            sKeys.put("layout/fragment_discussion_0", org.welvoria.school.R.layout.fragment_discussion);
            sKeys.put("layout/fragment_feedback_0", org.welvoria.school.R.layout.fragment_feedback);
            sKeys.put("layout/fragment_in_person_consultation_0", org.welvoria.school.R.layout.fragment_in_person_consultation);
            sKeys.put("layout/fragment_online_consultation_0", org.welvoria.school.R.layout.fragment_online_consultation);
            sKeys.put("layout/fragment_online_gallery_0", org.welvoria.school.R.layout.fragment_online_gallery);
            sKeys.put("layout/fragment_phone_consultation_0", org.welvoria.school.R.layout.fragment_phone_consultation);
            sKeys.put("layout/fragment_program_diets_0", org.welvoria.school.R.layout.fragment_program_diets);
            sKeys.put("layout/fragment_program_exercises_0", org.welvoria.school.R.layout.fragment_program_exercises);
            sKeys.put("layout/fragment_receipt_cart_0", org.welvoria.school.R.layout.fragment_receipt_cart);
            sKeys.put("layout/fragment_replies_0", org.welvoria.school.R.layout.fragment_replies);
            sKeys.put("layout/fragment_requests_0", org.welvoria.school.R.layout.fragment_requests);
            sKeys.put("layout/fragment_shopping_cart_0", org.welvoria.school.R.layout.fragment_shopping_cart);
            sKeys.put("layout/fragment_students_0", org.welvoria.school.R.layout.fragment_students);
            sKeys.put("layout/fragment_survey_0", org.welvoria.school.R.layout.fragment_survey);
            sKeys.put("layout/fragment_wallet_charging_0", org.welvoria.school.R.layout.fragment_wallet_charging);
            sKeys.put("layout/frg_btm_dlg_buy_score_0", org.welvoria.school.R.layout.frg_btm_dlg_buy_score);
            sKeys.put("layout/frg_factors_list_0", org.welvoria.school.R.layout.frg_factors_list);
            sKeys.put("layout/frg_formmaker_0", org.welvoria.school.R.layout.frg_formmaker);
            sKeys.put("layout/frg_gallery_0", org.welvoria.school.R.layout.frg_gallery);
            sKeys.put("layout/frg_mchat_entry_0", org.welvoria.school.R.layout.frg_mchat_entry);
            sKeys.put("layout/frg_mchat_message_0", org.welvoria.school.R.layout.frg_mchat_message);
            sKeys.put("layout/frg_mchats_all_0", org.welvoria.school.R.layout.frg_mchats_all);
            sKeys.put("layout/frg_mchats_group_0", org.welvoria.school.R.layout.frg_mchats_group);
            sKeys.put("layout/frg_mchats_private_0", org.welvoria.school.R.layout.frg_mchats_private);
            sKeys.put("layout/frg_sample_test_0", org.welvoria.school.R.layout.frg_sample_test);
            sKeys.put("layout/item_call_history_0", org.welvoria.school.R.layout.item_call_history);
            sKeys.put("layout/item_chat_entry_view_0", org.welvoria.school.R.layout.item_chat_entry_view);
            sKeys.put("layout/item_comment_0", org.welvoria.school.R.layout.item_comment);
            sKeys.put("layout/item_comment_reply_0", org.welvoria.school.R.layout.item_comment_reply);
            sKeys.put("layout/item_diet_program_0", org.welvoria.school.R.layout.item_diet_program);
            sKeys.put("layout/item_exercise_program_0", org.welvoria.school.R.layout.item_exercise_program);
            sKeys.put("layout/item_feedback_file_0", org.welvoria.school.R.layout.item_feedback_file);
            sKeys.put("layout/item_in_person_consultation_0", org.welvoria.school.R.layout.item_in_person_consultation);
            sKeys.put("layout/item_mchat_entry_view_0", org.welvoria.school.R.layout.item_mchat_entry_view);
            sKeys.put("layout/item_message_receive_0", org.welvoria.school.R.layout.item_message_receive);
            sKeys.put("layout/item_message_send_0", org.welvoria.school.R.layout.item_message_send);
            sKeys.put("layout/item_online_consultation_0", org.welvoria.school.R.layout.item_online_consultation);
            sKeys.put("layout/item_phone_consultation_0", org.welvoria.school.R.layout.item_phone_consultation);
            sKeys.put("layout/item_request_0", org.welvoria.school.R.layout.item_request);
            sKeys.put("layout/item_student_0", org.welvoria.school.R.layout.item_student);
            sKeys.put("layout/item_survey_answer_0", org.welvoria.school.R.layout.item_survey_answer);
            sKeys.put("layout/item_view_chat_members_0", org.welvoria.school.R.layout.item_view_chat_members);
            // Like the other keys, this tag has the "layout/" folder prefix and the "_0" suffix.
            // getLayoutId needs that exact form; the bare layout name does not match.
            sKeys.put("layout/mchat_entry_fragment_old_0", org.welvoria.school.R.layout.mchat_entry_fragment_old);
            sKeys.put("layout/partial_reply_comment_0", org.welvoria.school.R.layout.partial_reply_comment);
            sKeys.put("layout/partial_reply_message_0", org.welvoria.school.R.layout.partial_reply_message);
            sKeys.put("layout/row_chat_message_0", org.welvoria.school.R.layout.row_chat_message);
            sKeys.put("layout/row_chat_message_empty_0", org.welvoria.school.R.layout.row_chat_message_empty);
            sKeys.put("layout/row_chat_message_recive_0", org.welvoria.school.R.layout.row_chat_message_recive);
            sKeys.put("layout/row_chat_message_send_0", org.welvoria.school.R.layout.row_chat_message_send);
            sKeys.put("layout/row_factor_info_item_0", org.welvoria.school.R.layout.row_factor_info_item);
            sKeys.put("layout/row_factor_list_0", org.welvoria.school.R.layout.row_factor_list);
            sKeys.put("layout/row_form_element_list_0", org.welvoria.school.R.layout.row_form_element_list);
            sKeys.put("layout/row_receipt_cart_list_0", org.welvoria.school.R.layout.row_receipt_cart_list);
            sKeys.put("layout/row_search_select_list_0", org.welvoria.school.R.layout.row_search_select_list);
            // Last key. A new layout's tag goes here, in the same form and spelling as its literal
            // in the getDataBinder switch.
            sKeys.put("layout/row_shopping_list_0", org.welvoria.school.R.layout.row_shopping_list);
        }
    }
}
