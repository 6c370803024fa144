/*
 * Holds int codes that identify data requests and events. Annotated codes are tied to the
 * JsonModel subclass that their results are parsed into. getItemClass recovers that class by
 * reflection over this class's own fields, so adding a constant with an @ItemClass annotation is
 * enough to register it. A code without the annotation, or with no matching field, resolves to
 * null.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.ItemClass;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.club.ConfirmInfo;
import com.lorvara.spotter.club.CouponInfo;
import com.lorvara.spotter.club.CouponList;
import com.lorvara.spotter.club.FeeInfo;
import com.lorvara.spotter.club.InviteListResponse;
import com.lorvara.spotter.club.OrderItem;
import com.lorvara.spotter.club.PartyCatList;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.spotter.club.PartyHost;
import com.lorvara.spotter.club.PartyList;
import com.lorvara.spotter.club.PartyList2;
import com.lorvara.spotter.club.PartyNoticeList;
import com.lorvara.spotter.club.PartyOrganizer;
import com.lorvara.spotter.club.PartyUserList;
import com.lorvara.spotter.club.TotalAmountList;
import com.lorvara.spotter.club.VoteItem;
import com.lorvara.spotter.club.VoteItemListResponse;
import com.lorvara.spotter.mall.OrderListResponse;
import com.lorvara.spotter.pay.PaymentInfo;

import java.lang.reflect.Field;

public class DataType {
	public static final int ItemClick = 500;
	public static final int ItemSelect = 501;
	public static final int DataChanged = 503;
	
	@ItemClass(value = SystemConfig.class)
	public static final int Config = 1;
	@ItemClass(value = SpotDetail.class)
	public static final int Stick = 10;
	/**
	 * Codes mapped to the plain JsonModel base type are parsed with no type-specific fields. Many
	 * unrelated operations share it, such as 11, 12, 13 and 27.
	 */
	@ItemClass(value = JsonModel.class)
	public static final int StickOption = 11;
	@ItemClass(value = JsonModel.class)
	public static final int Complain = 12;
	@ItemClass(value = JsonModel.class)
	public static final int DeleteComment = 13;
	@ItemClass(value = JsonModel.class)
	public static final int CommitTakePart = 14;
	@ItemClass(value = JsonModel.class)
	public static final int TakePartOption = 15;
	@ItemClass(value = JsonModel.class)
	public static final int ShareStick = 16;
	@ItemClass(value = SpotItem.class)
	public static final int Enlarge = 17;
	@ItemClass(value = ShareResponse.class)
	public static final int CommitPost = 18;
	@ItemClass(value = JsonModel.class)
	public static final int EditPost = 19;
	@ItemClass(value = FadeInfo.class)
	public static final int FadeOption = 20;
	@ItemClass(value = CommentList.class)
	public static final int CommentSheet = 21;
	@ItemClass(value = UserProfile.class)
	public static final int CommitComment = 22;
	@ItemClass(value = TakePartList.class)
	public static final int TakePartSheet = 23;
	@ItemClass(value = SpotList2.class)
	public static final int SpotSheet = 25;
	@ItemClass(value = NoteList.class)
	public static final int StickSheet = 26;
	@ItemClass(value = JsonModel.class)
	public static final int DeleteAddr = 27;
	@ItemClass(value = SpotItem2.class)
	public static final int SaveAddr = 28;
	@ItemClass(value = JsonModel.class)
	public static final int ShareAddr = 29;
	@ItemClass(value = JsonModel.class)
	public static final int GalleryReport = 30;
	@ItemClass(value = JsonModel.class)
	public static final int TraceDelete = 31;
	@ItemClass(value = HomeData.class)
	public static final int RecommendChannel = 32;
	@ItemClass(value = ActivityInfoResult.class)
	public static final int MissionSheet = 33;
	@ItemClass(value = ActivityListResponse.class)
	public static final int MissionDetail = 34;
	@ItemClass(value = WeatherInfo2.class)
	public static final int WeatherOption = 35;
	@ItemClass(value = WeatherListResponse.class)
	public static final int WeatherConfig = 36;
	@ItemClass(value = MusicItemResult.class)
	public static final int MusicSheet = 37;
	
	/**
	 * A class can back several codes. User serves 41 through 45 and 61, so the mapping only works
	 * from code to class, never from class back to code.
	 */
	@ItemClass(value = UserStats.class)
	public static final int UserProfile = 40;
	@ItemClass(value = User.class)
	public static final int UserBase = 41;
	@ItemClass(value = User.class)
	public static final int UserLogin = 42;
	@ItemClass(value = User.class)
	public static final int AnonyLogin = 43;
	@ItemClass(value = User.class)
	public static final int ThirdLogin = 44;
	@ItemClass(value = User.class)
	public static final int UserRegister = 45;
	@ItemClass(value = JsonModel.class)
	public static final int ResetPassword = 46;
	@ItemClass(value = JsonModel.class)
	public static final int UserModify = 47;
	@ItemClass(value = SmsIdResult.class)
	public static final int CheckCode = 48;
	@ItemClass(value = JsonModel.class)
	public static final int CheckUser = 49;
	/**
	 * The friend lists use three different result types for 50, 51 and 52, so picking a
	 * neighbouring code changes which model is built.
	 */
	@ItemClass(value = FriendList.class)
	public static final int UserSheet = 50;
	@ItemClass(value = FriendsResponse.class)
	public static final int UserSheet2 = 51;
	@ItemClass(value = FeedListResponse.class)
	public static final int UserSheetWithStick = 52;
	@ItemClass(value = ModeListResponse.class)
	public static final int UserSheetInPartyVIP = 53;
	@ItemClass(value = PagerItem.class)
	public static final int PassPort = 57;
	@ItemClass(value = AddressList.class)
	public static final int TraceSheet = 58;
	@ItemClass(value = WeatherInfo.class)
	public static final int UserAccount = 59;
	@ItemClass(value = HelpList.class)
	public static final int HelpCenter = 60;
	@ItemClass(value = User.class)
	public static final int BindAccount = 61;
	@ItemClass(value = JsonModel.class)
	public static final int Shake = 62;
	@ItemClass(value = JsonModel.class)
	public static final int FriendOption = 63;
	@ItemClass(value = JsonModel.class)
	public static final int GroupOption = 64;
	@ItemClass(value = GroupList.class)
	public static final int GroupSheet = 65;
	@ItemClass(value = InviteInfo.class)
	public static final int InviteCode = 69;
	@ItemClass(value = JsonModel.class)
	public static final int CommitSetting = 70;
	@ItemClass(value = PrivacyResult.class)
	public static final int Settings = 71;
	@ItemClass(value = VersionInfo.class)
	public static final int Version = 72;
	@ItemClass(value = ListResponse.class)
	public static final int MessageState = 73;
	@ItemClass(value = MessageItemList.class)
	public static final int LocoNotification = 80;
	@ItemClass(value = JsonModel.class)
	public static final int DeleteNotifications = 82;
	
	/**
	 * The fields are not in numeric order; 90 is declared after 95 here. Lookup is by value, so
	 * declaration order does not matter unless two fields share a value.
	 */
	@ItemClass(value = SpotList.class)
	public static final int LetterSheet = 91;
	@ItemClass(value = JsonModel.class)
	public static final int DeleteLetter = 92;
	@ItemClass(value = JsonModel.class)
	public static final int AckLetter = 93;
	@ItemClass(value = ChatMessage.class)
	public static final int CommitLetter = 94;
	@ItemClass(value = ChatMessage.class)
	public static final int CommitLetterPhoto = 95;
	
	@ItemClass(value = JsonModel.class)
	public static final int ModifyUserRelation = 90;
	
	@ItemClass(value = TagItem.class)
	public static final int HotKey = 144;
	@ItemClass(value = TagSelectionResponse.class)
	public static final int UserTag = 146;
	@ItemClass(value = PartyDetail.class)
	public static final int CheckIn = 147;
	@ItemClass(value = PartyHost.class)
	public static final int CheckIn2 = 148;
	
	@ItemClass(value = VoteItemListResponse.class)
	public static final int VoteSheet = 150;
	@ItemClass(value = VoteItem.class)
	public static final int Vote = 151;
	@ItemClass(value = VoteItem.class)
	public static final int VoteDetail = 152;
	@ItemClass(value = CouponInfo.class)
	public static final int CouponRule = 153;
	@ItemClass(value = CouponList.class)
	public static final int CouponSheet = 154;
	
	/**
	 * The party codes run from 123 to 143 but are interleaved with 137 and the 144 to 154 block.
	 * Unused values in the range, such as 125, 128 and 132, resolve to null.
	 */
	@ItemClass(value = PartyCatList.class)
	public static final int PartyCateSheet 	= 123;
	@ItemClass(value = PartyList.class)
	public static final int PartySheet 		= 124;
	@ItemClass(value = JsonModel.class)
	public static final int CreatePartyNotice= 126;
	@ItemClass(value = JsonModel.class)
	public static final int PartyNoticeOp	= 127;
	@ItemClass(value = PartyNoticeList.class)
	public static final int PartyNoticeSheet	= 129;
	@ItemClass(value = PartyDetail.class)
	public static final int CreateParty 		= 130;
	@ItemClass(value = JsonModel.class)
	public static final int UpdateParty 		= 131;
	@ItemClass(value = OrderItem.class)
	public static final int OperateParty 		= 133;
	@ItemClass(value = PartyDetail.class)
	public static final int Party= 134;
	@ItemClass(value = PartyUserList.class)
	public static final int PartnerSheet = 135;
	@ItemClass(value = JsonModel.class)
	public static final int Danmaku = 136;
	@ItemClass(value = InviteListResponse.class)
	public static final int InvitationSheet = 138;
	@ItemClass(value = PartyOrganizer.class)
	public static final int Organizer = 139;
	@ItemClass(value = PartyList2.class)
	public static final int ClubSheet = 140;
	@ItemClass(value = JsonModel.class)
	public static final int PartyComment = 141;
	@ItemClass(value = ConfirmInfo.class)
	public static final int PartnerConfirm = 142;
	@ItemClass(value = OrderItem.class)
	public static final int OperateInvite 		= 143;
	@ItemClass(value = JsonModel.class)
	public static final int PartyInvitate = 137;
	
	@ItemClass(value = OrderItem.class)
	public static final int Verify = 200;
	@ItemClass(value = JsonModel.class)
	public static final int CommitVipNotice = 201;
	@ItemClass(value = TotalAmountList.class)
	public static final int BillSheet = 202;
	@ItemClass(value = OrderItem.class)
	public static final int Cash = 203;
	@ItemClass(value = JsonModel.class)
	public static final int MemberOption = 210;
	
	/**
	 * The fee and payment codes 120 and 121 sit below the party range. They are listed here but
	 * looked up the same way as any other.
	 */
	@ItemClass(value = FeeInfo.class)
	public static final int DeliveryFee 		= 120;
	@ItemClass(value = PaymentInfo.class)
	public static final int Pay 		= 121;
	
	@ItemClass(value = OrderItem.class)
	public static final int OrderCheck			= 160;
	@ItemClass(value = OrderListResponse.class)
	public static final int OrderSheet			= 161;
	@ItemClass(value = OrderItem.class)
	public static final int OrderOp			= 162;
	
	
	/**
	 * The search is linear over every declared field on each call. For example, 41 skips
	 * unannotated fields, reaches UserBase, whose value is 41, and returns User.class. A code such
	 * as 24, which no field holds, falls through to null.
	 */
	public static Class<? extends JsonModel> getItemClass(int type){
		for(Field field : DataType.class.getDeclaredFields()){
			ItemClass itemClass = field.getAnnotation(ItemClass.class);
			
			// Fields without the annotation are skipped. These are the event codes and any future
			// unannotated constant.
			if(itemClass == null) continue;
			
			try {
				// getInt(null) reads the static value. A non-int or non-static annotated field
				// would throw here, and the catch then ends the whole search with null rather than
				// trying later fields.
				if(type == field.getInt(null)){
					return itemClass.value();
				}
			} catch(Exception e){
				return null;
			}
		}
		return null;
	}
}
