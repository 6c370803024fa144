/*
 * Declares the integer codes for the app's list item types. Each is a public static final int
 * carrying a @LayoutBinding that names a view holder class, and every constant outside the
 * PhotoModule run also names a layout resource. The section comments group the constants by kind
 * rather than by value, so values jump around within a section. No two constants share a value.
 * Many holder classes serve several layouts, such as TextItemHolder for twelve title and text
 * types, so a change to one holder reaches every type bound to it.
 */
package com.lorvara.spotter.assembly;

import com.lorvara.callback.BaseLayoutItem;
import com.lorvara.callback.LayoutBinding;
import com.lorvara.spotter.R;
import com.lorvara.spotter.club.BillViewHolder;
import com.lorvara.spotter.club.CheckableItemViewHolder;
import com.lorvara.spotter.club.CouponItemViewHolder;
import com.lorvara.spotter.club.InvitaionHolder;
import com.lorvara.spotter.club.InvitePartyViewHolder;
import com.lorvara.spotter.club.OrganizerHomeHolder;
import com.lorvara.spotter.club.OrganizerPartyHolder;
import com.lorvara.spotter.club.OrganizerPartyThumbHolder;
import com.lorvara.spotter.club.PartnerCardHolder;
import com.lorvara.spotter.club.PartyHolder;
import com.lorvara.spotter.club.PartyHolderOfUser_Partner;
import com.lorvara.spotter.club.PartyInfoViewHolder;
import com.lorvara.spotter.club.PartyNoticeHolder;
import com.lorvara.spotter.club.PartyStateHolder;
import com.lorvara.spotter.club.PartyTagsHolder;
import com.lorvara.spotter.club.PartyViewHolder;
import com.lorvara.spotter.club.SelectableItemViewHolder;
import com.lorvara.spotter.club.UserInPartyUserHolder;
import com.lorvara.spotter.club.VoteItemViewHolder;
import com.lorvara.spotter.club.VoteSortViewHolder;
import com.lorvara.spotter.mall.AddressHolder;
import com.lorvara.spotter.mall.GoodsCardHolder;
import com.lorvara.spotter.mall.InventoryEditHolder;
import com.lorvara.spotter.mall.InventoryHolder;
import com.lorvara.spotter.mall.OrderHolder;

/**
 * The class holds only these constants and their annotations, with no methods or instance state.
 * Holder classes used without an import, such as ItemListHolder or TextItemHolder, resolve from
 * this same package, and the imported ones come from the club and mall packages. A new type needs
 * an unused value, and because the values follow no order the whole list has to be checked.
 */
public class HolderType extends BaseLayoutItem {

    //默认模板
    @LayoutBinding(viewHolderClass = ItemListHolder.class)
    public final static int PhotoModule11 = 2;
    /**
     * The thirteen PhotoModule constants take values 2 to 14 without gaps and all bind
     * ItemListHolder. They are the only constants in this class that give no layoutRes, and they
     * differ from each other only in name and value.
     */
    @LayoutBinding(viewHolderClass = ItemListHolder.class)
    public final static int PhotoModule1233 = 3;
    @LayoutBinding(viewHolderClass = ItemListHolder.class)
    public final static int PhotoModule1332 = 4;
    @LayoutBinding(viewHolderClass = ItemListHolder.class)
    public final static int PhotoModule2331 = 5;
    @LayoutBinding(viewHolderClass = ItemListHolder.class)
    public final static int PhotoModule3321 = 6;
    @LayoutBinding(viewHolderClass = ItemListHolder.class)
    public final static int PhotoModule122 = 7;
    @LayoutBinding(viewHolderClass = ItemListHolder.class)
    public final static int PhotoModule221 = 8;
    @LayoutBinding(viewHolderClass = ItemListHolder.class)
    public final static int PhotoModule13333 = 9;
    @LayoutBinding(viewHolderClass = ItemListHolder.class)
    public final static int PhotoModule33331 = 10;
    @LayoutBinding(viewHolderClass = ItemListHolder.class)
    public final static int PhotoModule22 = 11;
    @LayoutBinding(viewHolderClass = ItemListHolder.class)
    public final static int PhotoModule233 = 12;
    @LayoutBinding(viewHolderClass = ItemListHolder.class)
    public final static int PhotoModule332 = 13;
    /**
     * The run ends at 14 and the next value in use is 20, leaving 1 and 15 to 19 free.
     */
    @LayoutBinding(viewHolderClass = ItemListHolder.class)
    public final static int PhotoModule3333 = 14;


    //伪模块级别
    @LayoutBinding(viewHolderClass = DualItemHolder.class, layoutRes = R.layout.item_recommedphoto_module)
    public final static int RecommendPhotoModule = 20;
    /**
     * Stick (21) follows RecommendPhotoModule (20), and each binds its own holder class to its own
     * layout, the pattern every constant below keeps.
     */
    @LayoutBinding(viewHolderClass = StickHolder.class, layoutRes = R.layout.item_stick)
    public final static int Stick = 21;

    //block类型
    @LayoutBinding(viewHolderClass = TextHolder.class, layoutRes = R.layout.item_text_cate)
    public final static int Category = 22;
    /**
     * CateWithImage (23) and CateWithImage2 (24) use different holders, CheckableItemViewHolder
     * and SelectableItemViewHolder, both imported from the club package, each with its own layout.
     */
    @LayoutBinding(viewHolderClass = CheckableItemViewHolder.class, layoutRes = R.layout.item_cate_withimage)
    public final static int CateWithImage = 23;
    @LayoutBinding(viewHolderClass = SelectableItemViewHolder.class, layoutRes = R.layout.item_cate_withimage2)
    public final static int CateWithImage2 = 24;
    /**
     * AlbumWithUserLeft (30) and AlbumWithUserRight (31) share StickHolder3 and differ only in
     * layout, the same pairing most left and right chat types use further down.
     */
    @LayoutBinding(viewHolderClass = StickHolder3.class, layoutRes = R.layout.item_stick_withuser_left)
    public final static int AlbumWithUserLeft = 30;
    @LayoutBinding(viewHolderClass = StickHolder3.class, layoutRes = R.layout.item_stick_withuser_right)
    public final static int AlbumWithUserRight = 31;
    @LayoutBinding(viewHolderClass = AlbumHolder.class, layoutRes = R.layout.item_album2)
    public final static int Album2 = 40;
    /**
     * BannerImage is 101, while its neighbours by value, GalleryBanner (100), RecommendMissions
     * (102) and RecommendHolder_Users (103), are declared below in the order 103, 102, 100.
     */
    @LayoutBinding(viewHolderClass = ImageHolder.class, layoutRes = R.layout.item_bannerimage)
    public final static int BannerImage = 101;


    //cell类型
    @LayoutBinding(viewHolderClass = FixedWidthCardHolder.class, layoutRes = R.layout.item_recommend_users)
    public final static int RecommendHolder_Users = 103;
    @LayoutBinding(viewHolderClass = MissionListHolder.class, layoutRes = R.layout.item_recommend_missions)
    public final static int RecommendMissions = 102;
    @LayoutBinding(viewHolderClass = ClubGalleryHolder.class, layoutRes = R.layout.gallery_banner)
    public final static int GalleryBanner = 100;
    /**
     * TextMenu through TitleDarkCenter18WithDivider take 209 to 214 and all bind TextItemHolder,
     * so only the layout tells them apart. TitleStickMore, TitleWithMore, the landmark types and
     * SearchHint use the same holder.
     */
    @LayoutBinding(viewHolderClass = TextItemHolder.class, layoutRes = R.layout.item_textmenu)
    public final static int TextMenu = 209;
    @LayoutBinding(viewHolderClass = TextItemHolder.class, layoutRes = R.layout.item_title_textdark)
    public final static int TitleDark = 210;
    @LayoutBinding(viewHolderClass = TextItemHolder.class, layoutRes = R.layout.item_title_textwhite)
    public final static int TitleWhite = 211;
    @LayoutBinding(viewHolderClass = TextItemHolder.class, layoutRes = R.layout.item_title_textdark_center)
    public final static int TitleDarkCenter = 212;
    @LayoutBinding(viewHolderClass = TextItemHolder.class, layoutRes = R.layout.item_title_center_withdivider)
    public final static int TitleCenterWithDivider = 213;
    @LayoutBinding(viewHolderClass = TextItemHolder.class, layoutRes = R.layout.item_title_textdark_center18_withdivider)
    public final static int TitleDarkCenter18WithDivider = 214;
    @LayoutBinding(viewHolderClass = RecommendCarouselHolder.class, layoutRes = R.layout.item_recommendmedias)
    public final static int RecommendMedia = 215;
    /**
     * Meida (180) and RecommendWeb (181) share LinkItemViewHolder with different layouts.
     */
    @LayoutBinding(viewHolderClass = LinkItemViewHolder.class, layoutRes = R.layout.item_media)
    public final static int Meida = 180;
    @LayoutBinding(viewHolderClass = LinkItemViewHolder.class, layoutRes = R.layout.item_recommendweb)
    public final static int RecommendWeb = 181;
    /**
     * DiscoverSpot (240) binds DiscoverSpotHolder, while the chat spot types bind
     * DiscoverSpotItemHolder.
     */
    @LayoutBinding(viewHolderClass = DiscoverSpotHolder.class, layoutRes = R.layout.item_spotphoto)
    public final static int DiscoverSpot = 240;
    /**
     * NoteImage50h and NoteImage use different holder classes, ScaledImageHolder and
     * NoteMediaHolder (a post's gallery pages are SpotPhotos), as well as different layouts.
     */
    @LayoutBinding(viewHolderClass = ScaledImageHolder.class, layoutRes = R.layout.item_image_wrap)
    public final static int NoteImage50h = 251;
    @LayoutBinding(viewHolderClass = NoteMediaHolder.class, layoutRes = R.layout.item_noteimage)
    public final static int NoteImage = 250;

    /**
     * MissionHolder serves both Mission (281, item_mission) and RecommendMission (226,
     * item_recommendmission), while MissionDetail and Mission_WithMore each use another holder.
     */
    @LayoutBinding(viewHolderClass = MissionHolder.class, layoutRes = R.layout.item_mission)
    public final static int Mission = 281;
    @LayoutBinding(viewHolderClass = FootprintTabHolder.class, layoutRes = R.layout.item_missiondetail)
    public final static int MissionDetail = 282;

    /**
     * Mission_WithMore takes 626, inside the 610 to 628 range used by the party types, although it
     * is declared with the mission types.
     */
    @LayoutBinding(viewHolderClass = MissionMoreHolder.class, layoutRes = R.layout.item_mission_more)
    public final static int Mission_WithMore = 626;

    /**
     * RecommendAlbum, RecommendSpot and RecommendMission take 224 to 226, each with a different
     * holder class.
     */
    @LayoutBinding(viewHolderClass = StickItemHolder.class, layoutRes = R.layout.item_recommendalbum)
    public final static int RecommendAlbum = 224;
    @LayoutBinding(viewHolderClass = RecommendSpotHolder.class, layoutRes = R.layout.item_recommendspot)
    public final static int RecommendSpot = 225;
    @LayoutBinding(viewHolderClass = MissionHolder.class, layoutRes = R.layout.item_recommendmission)
    public final static int RecommendMission = 226;
    /**
     * Weather (470) and Music (471) have consecutive values but unrelated holders; Music uses
     * SelectableImageHolder with item_music.
     */
    @LayoutBinding(viewHolderClass = WeatherEffectHolder.class, layoutRes = R.layout.item_weathereffect)
    public final static int Weather = 470;
    @LayoutBinding(viewHolderClass = SelectableImageHolder.class, layoutRes = R.layout.item_music)
    public final static int Music = 471;
    /**
     * The chat types take values from 435 to 458, declared in an order unrelated to value. Inside
     * that range 439 is TimeLine and 452 is Emoji, and 442 to 444 and 456 are unused.
     */
    @LayoutBinding(viewHolderClass = SpotInfoHolder.class, layoutRes = R.layout.item_chat_media)
    public final static int Chat_Media = 446;
    /**
     * Chat_Photo_Left (448) and Chat_Emoji_Left (450) share the layout item_chat_photo, and the
     * right pair shares item_chat_photo_right. The photo types bind PhotoThumbHolder and the emoji
     * types bind ResourceImageHolder, so the layout alone does not fix the holder.
     */
    @LayoutBinding(viewHolderClass = PhotoThumbHolder.class, layoutRes = R.layout.item_chat_photo)
    public final static int Chat_Photo_Left = 448;
    @LayoutBinding(viewHolderClass = PhotoThumbHolder.class, layoutRes = R.layout.item_chat_photo_right)
    public final static int Chat_Photo_Right = 449;

    @LayoutBinding(viewHolderClass = ResourceImageHolder.class, layoutRes = R.layout.item_chat_photo)
    public final static int Chat_Emoji_Left = 450;
    @LayoutBinding(viewHolderClass = ResourceImageHolder.class, layoutRes = R.layout.item_chat_photo_right)
    public final static int Chat_Emoji_Right = 451;
    @LayoutBinding(viewHolderClass = PhotoViewHolder.class, layoutRes = R.layout.item_emoji)
    public final static int Emoji = 452;
    @LayoutBinding(viewHolderClass = ChatItemHolder_Weather.class, layoutRes = R.layout.item_chat_weather)
    public final static int Chat_Weather_Left = 453;
    /**
     * Weather is the one left and right chat pair whose sides use two holder classes. The photo,
     * emoji, party, spot, album and text pairs each use one class for both sides.
     */
    @LayoutBinding(viewHolderClass = ChatItemHolder_Weather_Right.class, layoutRes = R.layout.item_chat_weather_right)
    public final static int Chat_Weather_Right = 454;

    @LayoutBinding(viewHolderClass = ChatItemHolder_Party.class, layoutRes = R.layout.item_chat_party_invite)
    public final static int Chat_Party = 457;
    @LayoutBinding(viewHolderClass = ChatItemHolder_Party.class, layoutRes = R.layout.item_chat_party_invite_right)
    public final static int Chat_Party_Right = 458;

    /**
     * Chat_Mission (445) and Chat_Mission2 (455) are not a left and right pair; they use
     * MissionTagHolder and LandmarkHolder with two separate layouts.
     */
    @LayoutBinding(viewHolderClass = MissionTagHolder.class, layoutRes = R.layout.item_chat_mission)
    public final static int Chat_Mission = 445;
    @LayoutBinding(viewHolderClass = LandmarkHolder.class, layoutRes = R.layout.item_chat_mission2)
    public final static int Chat_Mission2 = 455;

    @LayoutBinding(viewHolderClass = FollowNoticeHolder.class, layoutRes = R.layout.item_chat_usercard)
    public final static int Chat_UserCard = 447;
    /**
     * The spot pair is declared right first: Chat_Spot_Right is 438 and Chat_Spot_Left is 437,
     * both with DiscoverSpotItemHolder.
     */
    @LayoutBinding(viewHolderClass = DiscoverSpotItemHolder.class, layoutRes = R.layout.item_chat_spot_right)
    public final static int Chat_Spot_Right = 438;
    @LayoutBinding(viewHolderClass = DiscoverSpotItemHolder.class, layoutRes = R.layout.item_chat_spot)
    public final static int Chat_Spot_Left = 437;
    @LayoutBinding(viewHolderClass = ChatItemHolder_Album.class, layoutRes = R.layout.item_chat_album)
    public final static int Chat_Album_Left = 440;
    @LayoutBinding(viewHolderClass = ChatItemHolder_Album.class, layoutRes = R.layout.item_chat_album_right)
    public final static int Chat_Album_Right = 441;

    /**
     * Chat_Text_Left and Chat_Text_Right hold 435 and 436, the lowest chat values, and share
     * TextItemHolder2 rather than TextItemHolder.
     */
    @LayoutBinding(viewHolderClass = TextItemHolder2.class, layoutRes = R.layout.item_chat_text)
    public final static int Chat_Text_Left = 435;
    @LayoutBinding(viewHolderClass = TextItemHolder2.class, layoutRes = R.layout.item_chat_text_right)
    public final static int Chat_Text_Right = 436;

    @LayoutBinding(viewHolderClass = ClubActivityHolder.class, layoutRes = R.layout.item_user_club)
    public final static int Club = 503;

    /**
     * City (50) and City2 (51) share CitySelectableHolder and differ only in layout.
     */
    @LayoutBinding(viewHolderClass = CitySelectableHolder.class, layoutRes = R.layout.item_city)
    public final static int City = 50;

    @LayoutBinding(viewHolderClass = CitySelectableHolder.class, layoutRes = R.layout.item_city2)
    public final static int City2 = 51;

    @LayoutBinding(viewHolderClass = ContactUserHolder.class, layoutRes = R.layout.item_user_contact)
    public final static int ContactsUser = 509;

    @LayoutBinding(viewHolderClass = QAHolder.class, layoutRes = R.layout.item_qa)
    public final static int QA = 480;
    @LayoutBinding(viewHolderClass = VersionHolder.class, layoutRes = R.layout.item_version)
    public final static int Version = 481;
    /**
     * HelpRes takes 150 and binds Version2Holder, not VersionHolder as Version (481) does.
     */
    @LayoutBinding(viewHolderClass = Version2Holder.class, layoutRes = R.layout.item_help_res)
    public final static int HelpRes = 150;


    @LayoutBinding(viewHolderClass = ItemEnterHolder.class, layoutRes = R.layout.item_location2)
    public final static int SpotChooser = 483;

    @LayoutBinding(viewHolderClass = BillViewHolder.class, layoutRes = R.layout.item_vip_bill)
    public final static int VipBill = 486;
    @LayoutBinding(viewHolderClass = SpotDetailHolder.class, layoutRes = R.layout.item_spotmap)
    public final static int SpotMap = 261;

    @LayoutBinding(viewHolderClass = TagListHolder.class, layoutRes = R.layout.item_tiledlayout)
    public final static int Tiled = 262;

    /**
     * Trace (263) and ALLTrace (264) use distinct holders, TraceHolder and UpdateHolder.
     */
    @LayoutBinding(viewHolderClass = TraceHolder.class, layoutRes = R.layout.item_trace)
    public final static int Trace = 263;
    @LayoutBinding(viewHolderClass = UpdateHolder.class, layoutRes = R.layout.item_friendtrace)
    public final static int ALLTrace = 264;


    /**
     * TimeLine is declared here, but its value 439 lies among the chat values.
     */
    @LayoutBinding(viewHolderClass = DateHolder.class, layoutRes = R.layout.timeline)
    public final static int TimeLine = 439;

    /**
     * UserRandomY (334) is declared before UserThumb (333), and the user card types below continue
     * with 335 to 337.
     */
    @LayoutBinding(viewHolderClass = RankCrownHolder.class, layoutRes = R.layout.item_user_random_y)
    public final static int UserRandomY = 334;
    @LayoutBinding(viewHolderClass = UserHolder2.class, layoutRes = R.layout.item_user_thumb)
    public final static int UserThumb = 333;


    /***********************************************TextItem***********************************/

    @LayoutBinding(viewHolderClass = TextItemHolder.class, layoutRes = R.layout.item_title_stickmore)
    public final static int TitleStickMore = 217;
    @LayoutBinding(viewHolderClass = TextItemHolder.class, layoutRes = R.layout.item_title_with_more)
    public final static int TitleWithMore = 218;

    /***********************************************NOTE***********************************/

    @LayoutBinding(viewHolderClass = FeedItemHolder.class, layoutRes = R.layout.item_stick_comment)
    public final static int Comment = 332;
    /**
     * CommentRating is 331, one below Comment at 332, and uses RatingFeedItemHolder instead of
     * FeedItemHolder.
     */
    @LayoutBinding(viewHolderClass = RatingFeedItemHolder.class, layoutRes = R.layout.item_comment_rating)
    public final static int CommentRating = 331;

    @LayoutBinding(viewHolderClass = UserBaseHolderWithFollow.class, layoutRes = R.layout.item_usercard3)
    public final static int UserCard = 335;

    @LayoutBinding(viewHolderClass = BlurUserHolder.class, layoutRes = R.layout.item_user_withblur)
    public final static int UserBlur = 336;


    /**
     * UserBlur (336) and UserBlurWithLabel (337) use different holders, BlurUserHolder and
     * LabeledUserHolder.
     */
    @LayoutBinding(viewHolderClass = LabeledUserHolder.class, layoutRes = R.layout.item_user_blur_withlabel)
    public final static int UserBlurWithLabel = 337;


    /***********************************************用户合集***********************************/

    @LayoutBinding(viewHolderClass = UserWithSticksHolder.class, layoutRes = R.layout.item_user_with_sticks)
    public final static int UserWithSticks = 500;
    /**
     * UserInPartyVIP (501) binds UserInPartyVIPHolder, while UserPartyInvite (625) among the party
     * types binds UserInPartyUserHolder from the club package.
     */
    @LayoutBinding(viewHolderClass = UserInPartyVIPHolder.class, layoutRes = R.layout.item_user_in_party_vip)
    public final static int UserInPartyVIP = 501;
    @LayoutBinding(viewHolderClass = TipHolder.class, layoutRes = R.layout.item_user_with_knock)
    public final static int UserWithKnock = 502;


    @LayoutBinding(viewHolderClass = CouponItemViewHolder.class, layoutRes = R.layout.item_coupon)
    public final static int Coupon=670;

    /**
     * PartyFilter (28) and SearchType (27) sit just above the block values 22 to 24, leaving 25
     * and 26 unused; PartyFilter binds PartyTagsHolder.
     */
    @LayoutBinding(viewHolderClass = PartyTagsHolder.class, layoutRes = R.layout.item_party_filter)
    public final static int PartyFilter = 28;

    @LayoutBinding(viewHolderClass = PhotoFilterHolder.class, layoutRes = R.layout.item_photofilter)
    public final static int PhotoFilter = 223;
    /**
     * SearchType shares TextHolder with Category (22) but uses a different layout.
     */
    @LayoutBinding(viewHolderClass = TextHolder.class, layoutRes = R.layout.item_searchtype)
    public final static int SearchType = 27;
    @LayoutBinding(viewHolderClass = MessageSheetViewHolder.class, layoutRes = R.layout.item_message)
    public final static int Message = 400;


    /****************************************通知专区********************************************/
    @LayoutBinding(viewHolderClass = NotificationHolder_Album.class, layoutRes = R.layout.item_notification_album)
    public final static int Notification_Album = 410;
    /**
     * Notification_Spot (411) reuses the item_notification_album layout of Notification_Album
     * (410). NotificationHolder_Spot extends NotificationHolder_Album and keeps its initViews,
     * which looks up img_user, tv_title and layout_album, so both types depend on that layout
     * carrying those ids.
     */
    @LayoutBinding(viewHolderClass = NotificationHolder_Spot.class, layoutRes = R.layout.item_notification_album)
    public final static int Notification_Spot = 411;
    /****************************************用户会话********************************************/
    @LayoutBinding(viewHolderClass = PartyMessageHolder.class, layoutRes = R.layout.item_message_party)
    public final static int Message_Party = 401;
    /**
     * PartnerCard (350) binds PartnerCardHolder from the club package. Message_Party (401) sits
     * next to Message (400) by value, although it is declared in another section.
     */
    @LayoutBinding(viewHolderClass = PartnerCardHolder.class, layoutRes = R.layout.item_partnercard)
    public final static int PartnerCard = 350;

    /**
     * UserAddress (340) and the product, order and inventory types (700 to 703) bind holders from
     * the mall package.
     */
    @LayoutBinding(viewHolderClass = AddressHolder.class, layoutRes = R.layout.item_useraddress)
    public final static int UserAddress = 340;

    @LayoutBinding(viewHolderClass = InventoryEditHolder.class, layoutRes = R.layout.item_inventory_edit)
    public final static int InventoryEdit = 702;

    @LayoutBinding(viewHolderClass = InventoryHolder.class, layoutRes = R.layout.item_product_choose)
    public final static int ProductChoose = 703;

    @LayoutBinding(viewHolderClass = GoodsCardHolder.class, layoutRes = R.layout.item_product_card)
    public final static int ProductCard = 700;

    @LayoutBinding(viewHolderClass = OrderHolder.class, layoutRes = R.layout.item_order)
    public final static int Order = 701;

    /**
     * OrganizerHome (640) is declared before the party section, but its value sits with the
     * landmark types at 641 to 643.
     */
    @LayoutBinding(viewHolderClass = OrganizerHomeHolder.class, layoutRes = R.layout.item_party_organizer_home)
    public final static int OrganizerHome = 640;
    /*****************************************party holder*******************************/

    @LayoutBinding(viewHolderClass = PlusViewHolder.class, layoutRes = R.layout.item_party_imageplus)
    public final static int Plus_PartyImage = 600;

    @LayoutBinding(viewHolderClass = UserInPartyUserHolder.class, layoutRes = R.layout.item_user_partyinvite)
    public final static int UserPartyInvite = 625;

    @LayoutBinding(viewHolderClass = SearchUserViewHolder.class, layoutRes = R.layout.item_searchuser)
    public final static int SearchUser = 508;


    /**
     * The party types take 610 to 628, with gaps at 611, 612, 614, 615 and 624; a new party value
     * also has to avoid Mission_WithMore at 626.
     */
    @LayoutBinding(viewHolderClass = PartyHolder.class, layoutRes = R.layout.item_party)
    public final static int Party = 620;
    /**
     * Invitation (622) and InvitationOwner (623) share InvitaionHolder and differ only in layout.
     */
    @LayoutBinding(viewHolderClass = InvitaionHolder.class, layoutRes = R.layout.item_invitation)
    public final static int Invitation = 622;
    @LayoutBinding(viewHolderClass = InvitaionHolder.class, layoutRes = R.layout.item_invitation_owner)
    public final static int InvitationOwner = 623;

    @LayoutBinding(viewHolderClass = InvitePartyViewHolder.class, layoutRes = R.layout.item_partythumb_withinvite)
    public final static int PartyThumbWithInvite = 621;

    @LayoutBinding(viewHolderClass = OrganizerPartyThumbHolder.class, layoutRes = R.layout.item_party_thumb_oforganizer)
    public final static int PartyHolder_Organizer = 610;

    /**
     * PartyHolder_Thumb (613) and PartyHolder_Thumb_Owner (616) share PartyViewHolder, while
     * PartyInUser and its owner and partner variants (617 to 619) each bind a different holder.
     */
    @LayoutBinding(viewHolderClass = PartyViewHolder.class, layoutRes = R.layout.item_party_thumb2)
    public final static int PartyHolder_Thumb = 613;
    @LayoutBinding(viewHolderClass = PartyViewHolder.class, layoutRes = R.layout.item_party_thumb_ofuser_owner_bg)
    public final static int PartyHolder_Thumb_Owner = 616;
    @LayoutBinding(viewHolderClass = PartyInfoViewHolder.class, layoutRes = R.layout.item_party_ofuser_fav)
    public final static int PartyInUser = 619;
    @LayoutBinding(viewHolderClass = OrganizerPartyHolder.class, layoutRes = R.layout.item_party_ofuser_owner)
    public final static int PartyInUser_Owner = 617;
    @LayoutBinding(viewHolderClass = PartyHolderOfUser_Partner.class, layoutRes = R.layout.item_party_ofuser_partner)
    public final static int PartyInUser_Partner = 618;

    /**
     * The constant PartnerConfirmHolder is an int code, and the holder it binds is
     * PartyStateHolder.
     */
    @LayoutBinding(viewHolderClass = PartyStateHolder.class, layoutRes = R.layout.item_partner_confirm)
    public final static int PartnerConfirmHolder = 627;
    /**
     * This int field has the same simple name as the imported PartyNoticeHolder class. The
     * annotation still gets the class, because a class literal only takes a type name, but inside
     * this class a plain PartyNoticeHolder expression refers to the int.
     */
    @LayoutBinding(viewHolderClass = PartyNoticeHolder.class, layoutRes = R.layout.item_party_notice)
    public final static int PartyNoticeHolder = 628;

    /**
     * VoteSort (660) and Vote (661) bind separate holders from the club package.
     */
    @LayoutBinding(viewHolderClass = VoteSortViewHolder.class, layoutRes = R.layout.item_party_vote_sort)
    public final static int VoteSort = 660;

    @LayoutBinding(viewHolderClass = VoteItemViewHolder.class, layoutRes = R.layout.item_vote)
    public final static int Vote = 661;


    @LayoutBinding(viewHolderClass = TextItemHolder.class, layoutRes = R.layout.tiled_landmark)
    public final static int TitledLandmark = 641;
    @LayoutBinding(viewHolderClass = TextItemHolder.class, layoutRes = R.layout.tiled_textitem_textdark)
    public final static int MoreLandmark = 642;
    @LayoutBinding(viewHolderClass = TextItemHolder.class, layoutRes = R.layout.item_text_bluedim)
    public final static int ItemLandmarkBlue = 643;
    /**
     * SearchHint (631) uses TextItemHolder with item_search_hint, and its value lies just above
     * the party values.
     */
    @LayoutBinding(viewHolderClass = TextItemHolder.class, layoutRes = R.layout.item_search_hint)
    public final static int SearchHint = 631;

    /**
     * ThumbImageWithClose (302), ThumbImage60 (300) and Image274_120 (299) share ImageItemHolder
     * across three layouts, and SelectableThumb fills 301 with SelectableMaskHolder.
     */
    @LayoutBinding(viewHolderClass = ImageItemHolder.class, layoutRes = R.layout.item_thumb_with_delete)
    public final static int ThumbImageWithClose = 302;
    @LayoutBinding(viewHolderClass = ImageItemHolder.class, layoutRes = R.layout.item_thumb_60)
    public final static int ThumbImage60 = 300;
    @LayoutBinding(viewHolderClass = ImageItemHolder.class, layoutRes = R.layout.item_image_274_120)
    public final static int Image274_120 = 299;

    @LayoutBinding(viewHolderClass = SelectableMaskHolder.class, layoutRes = R.layout.item_thumb_selectale)
    public final static int SelectableThumb = 301;
}
