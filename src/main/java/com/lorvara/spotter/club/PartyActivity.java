/*
 * Shows one party's detail screen. It reads the party id, organizer, invite and check-in codes and
 * an optional parceled party from the launching intent, binds them into many view holders, and,
 * when an id is given, fetches a fresh copy from the server. Server results return through the
 * three onItemEvent callbacks, chosen by request id. A registered Handler carries progress,
 * reload, close, order-state and cart-badge messages. Without an id the screen previews the
 * passed-in party: an UploadManager uploads its local media, onAllDone posts the party, and the
 * success dialog closes the screen with RESULT_OK.
 */
package com.lorvara.spotter.club;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.ColorPalette;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.TaskExecutor;
import com.lorvara.spotter.assembly.CommentViewHolder;
import com.lorvara.spotter.assembly.MapHolder;
import com.lorvara.spotter.assembly.RecyclerHolder;
import com.lorvara.spotter.assembly.StickHolder3;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.spotter.commonview.ShadowBackgroundDrawable;
import com.lorvara.spotter.commonview.TextCircleDrawable;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.controller.BaseActivity;
import com.lorvara.spotter.controller.CommentInputPopup;
import com.lorvara.spotter.controller.CommentsActivity;
import com.lorvara.spotter.controller.MapActivity;
import com.lorvara.spotter.controller.PosteditorActivity;
import com.lorvara.spotter.controller.WrapFragmentActvitity;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.Banner;
import com.lorvara.spotter.datacenter.Comment;
import com.lorvara.spotter.datacenter.CommentList;
import com.lorvara.spotter.datacenter.ContentItem;
import com.lorvara.spotter.datacenter.GetCommentRequest;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.datacenter.PhotoItem;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.ReportRequest2;
import com.lorvara.spotter.datacenter.SaveCommentRequest;
import com.lorvara.spotter.datacenter.ShareContent;
import com.lorvara.spotter.datacenter.SpotLocation2;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.spotter.datacenter.UploadJob;
import com.lorvara.spotter.datacenter.UploadManager;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.dialog.MessageDialog;
import com.lorvara.spotter.dialog.WeixinQrDialog;
import com.lorvara.spotter.mall.Goods;
import com.lorvara.spotter.share.SpotterShareDialog;
import com.lorvara.util.BitmapUtil;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.FileUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.LatLng2;
import com.lorvara.util.LatLngBounds;
import com.lorvara.util.MathUtil;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets request start, success and failure callbacks as an ItemEventListener, and per-item and
 * final upload callbacks as an UploadManager.UploadListener.
 */
public class PartyActivity extends BaseActivity implements ItemEventListener, UploadManager.UploadListener {
	/**
	 * When non-empty, onCreate requests the details from the server. When empty, the screen works
	 * on the parceled party and can publish it.
	 */
	String partyId;
	String organizerId;
	/**
	 * Shared by nearly every handler in the screen. The case 134 result replaces it outright. The
	 * countdown, favorite toggling, upload completion and drawMapRoute all change it in place.
	 */
	PartyDetail party;
	LinearLayout schedulesLayout;
	PartyGalleryHolder galleryHolder;
	PartyNoteHolder descriptionHolder;
	View weatherLayout;
	WeatherViewHolder weatherHolder;
	ItemListHolder sponsorHolder;
	View sponsorLayout;
	OrganizerCardHolder organizerHolder;
	PartnersHolder partnersHolder;
	LinearLayout sticksLayout;
	CommentViewHolder commentsHolder;
	/**
	 * An off-screen holder that initShareView builds once. The more button does nothing until this
	 * is set.
	 */
	PartyDetailHolder shareView;
	MapHolder mapAssembly;
	ScrollView scrollView;
	ImageView cartAnimatorView;
	RecyclerHolder productsAssembly;
	CommentViewHolder ratesHolder;
	View mapAndSchedulesLayout;
	PartyAttendHolder attendHolder;
	VoteSheetViewHolder voteHolder;
	View mapLayout;
	LotteryHolder scheduleVoteHolder;
	CouponRuleHolder couponRuleHolder;
	PartyViewHolder2 summaryHolder;
	View commentButton;
	ImageView favButton;
	View moreButton;
	View cameraButton;
	/**
	 * Together with inviteCode and userCode, this is passed to attendHolder in bindParty, and only
	 * when the party id is positive.
	 */
	boolean quickCheckin;
	String inviteCode;
	String userCode;
	/**
	 * Built only in bindParty for a saved party. Case 22 reuses it to reload the first page after
	 * a comment is saved.
	 */
	GetCommentRequest commentsRequest;
	GetCommentRequest ratesRequest;
	SpotterShareDialog shareDialog;
	CommentInputPopup commentPopup;
	View stickMoreView;
	/**
	 * Created only when no partyId was given, which is the publish path that uploadPhotos uses.
	 */
	UploadManager photoUploader;
	/**
	 * Set to null in onDestroy. scheduleCountdown and bindParty check for null, so they stop
	 * posting work after that.
	 */
	Handler handler;
	/**
	 * Replaced on every bindParty call whose countdown lies in range. It reschedules itself
	 * through scheduleCountdown.
	 */
	Runnable countdownTask;
	WaitingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctrl_party);

		Intent intent = getIntent();
		partyId = intent.getStringExtra("partyId");
		organizerId = intent.getStringExtra("organizerId");
		inviteCode = intent.getStringExtra("inviteCode");
		quickCheckin = intent.getBooleanExtra("quickCheckin", false);
		userCode = intent.getStringExtra("userCode");
		// May be null when the screen is opened only by id. The case 134 result fills it in later.
		party = intent.getParcelableExtra("party");

		progressDialog = new WaitingDialog(this);
		// Cancelling the waiting dialog also cancels every pending upload, so a publish can be
		// abandoned from the progress dialog.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (photoUploader != null) {
					photoUploader.cancelAll();
				}
				dialog.dismiss();
			}
		});

		handler = new Handler() {

			// Counters for the upload progress text. Message 5096 sets total, and each 5097
			// message overwrites done with its arg1.
			private int total = 0;
			private int done = 0;

			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
						// Sent at the start of uploadPhotos, so the waiting dialog stays up while
						// media upload.
						case 4097:
							if (progressDialog != null) {
								progressDialog.setMessage(getString(R.string.str_waitingsave));
								progressDialog.show();
							}
							break;
						case 4099:
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							break;
						case 4235:
							// Re-requests the details with the same parameters onCreate uses, but
							// only when arg1 is 134. Other arg1 values are ignored.
							if (msg.arg1 == 134) {
								PartyDetailRequest params = new PartyDetailRequest(PartyActivity.this);
								params.setPartyId(partyId);
								params.setHostUrid(organizerId);
								RequestHelper.getRequest(134, params, PartyActivity.this);
							}
							break;
						case 4298:
							finish();
							break;
						case 5096:
							total = msg.arg1;
							break;
						// onItemDone sends the finished job's index as arg1. For example, with
						// three photos, finishing the job at index 1 shows 1/3 between the two
						// strings.
						case 5097:
							done = msg.arg1;
							progressDialog.setMessage(getString(R.string.str_waitingsave1) + " " + done + "/" + total + " " + getString(R.string.str_waiting));
							break;
						case 4110:
							// Compared by identity, so only a message carrying this exact party
							// instance triggers the camera permission request. The result comes
							// back through onRequestPermissionsResult under the same code, 4110.
							if (msg.obj == party) {
								DeviceUtils.requestPermissions(PartyActivity.this, 4110, Manifest.permission.CAMERA);
							}
							break;
						case 110:
							OrderItem order = (OrderItem)msg.obj;
							// Takes the new order state only when the party has a non-empty order
							// id equal to the incoming order's id. It then rebinds the attend
							// section so the state shows.
							if (order != null && party.getOrderInfo() != null &&
									StringUtil.isNotEmpty(party.getOrderInfo().getOrderId()) &&
									party.getOrderInfo().getOrderId().equals(order.getOrderId())) {
								party.setOrderState(order.getOrderState());
								attendHolder.bind(party, 0);
							}
							break;
						case 4596:
							// Clears and hides the cart count badge that animateToCart fills.
							if (attendHolder != null) {
								attendHolder.numView.setText("");
								attendHolder.numView.setVisibility(View.GONE);
							}
							break;
						default:
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Registered under this activity's hashCode. onDestroy unregisters the same key.
		HandlerRegistry.register(handler, hashCode());

		// Must run before bindParty, because every holder that bindParty fills is created there.
		bindActionBarViews();
		// Binds the intent's party right away, which may do nothing if it is null. On the fetch
		// path the case 134 result binds it again.
		bindParty();
		if (StringUtil.isNotEmpty(partyId)) {
			PartyDetailRequest params = new PartyDetailRequest(this);
			params.setPartyId(partyId);
			params.setHostUrid(organizerId);
			RequestHelper.getRequest(134, params, this);
		} else {
			photoUploader = new UploadManager();
			photoUploader.setListener(this);
		}
	}

	@Override
	protected View createActionBarView() {
		LayoutInflater inflater = getLayoutInflater();
		return inflater.inflate(R.layout.action_bar_party, null);
	}

	@Override
	protected void bindActionBarViews() {
		super.bindActionBarViews();

		scrollView = (ScrollView)findViewById(R.id.scrollView);
		favButton = (ImageView)findViewById(R.id.iv_fav);
		moreButton = findViewById(R.id.iv_more);
		cameraButton = findViewById(R.id.iv_camera);
		// Opens the post editor. Because the id is prefixed with an empty string it is never
		// empty, so the tag is attached whenever party is non-null.
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), PosteditorActivity.class);
				if (party != null && StringUtil.isNotEmpty("" + party.getId())) {
					TagItem tag = new TagItem("" + party.getId(), party.getTitle());
					tag.setType("134");
					intent.putExtra("tag", tag);
				}
				startActivity(intent);
			}
		});
		favButton.setOnClickListener(new View.OnClickListener() {
			// Sends request 133 with status 4. The state is "2" when the party is already a
			// favorite and "1" otherwise. The flag and icon change only when the response arrives
			// in case 133.
			@Override
			public void onClick(View v) {
				PartyOrderRequest params = new PartyOrderRequest();
				params.setLocation(LocoLocation.getInstance(v.getContext()).getLocation());
				params.setPartyId("" + party.getId());
				params.setHostUrid(party.getOrganizer().getUrid());
				params.setStatus(4);//收藏
				if (party.isFavorite()) {
					params.setState("2");//取消
				} else {
					params.setState("1");//收藏
				}
				RequestHelper.getRequest(133, params, PartyActivity.this);
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {
			// Does nothing until initShareView has built shareView. Each tap builds a new share
			// dialog and its option list.
			@Override
			public void onClick(View v) {
				if (shareView != null) {
					shareDialog = new SpotterShareDialog(PartyActivity.this);
					shareDialog.setOwnerActivity(PartyActivity.this);
					shareDialog.setContentId("" + party.getId());
					shareDialog.setScene(SpotterShareDialog.ShareScene.Party);
					final ShareContent share = party.getShareInfo();
					// option slots are numbered from 1
					int optionCount = 1;
					// The edit option appears only when the logged-in urid equals the organizer's
					// urid.
					if (AppPreferences.getUrid(v.getContext()).equals(party.getOrganizer().getUrid())) {
						shareDialog.setOptionListener(optionCount ++, R.drawable.edit, R.string.edit, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(v.getContext(), CreatePartyActivity.class);
								intent.putExtra("isEdit", true);
								// The editor receives the whole party as a JSON string, not the
								// parcel.
								intent.putExtra("partyJson", party.toJson().toString());
								startActivity(intent);
							}
						});
					}
					// The QR option needs a non-empty share URL, because that URL becomes the
					// encoded text.
					if (share != null && StringUtil.isNotEmpty(share.getShareUrl())) {
						shareDialog.setOptionListener(optionCount ++, R.drawable.qrcode, R.string.party_qrcode_share, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(v.getContext(), PartyQREncodeActivity.class);
								intent.putExtra("name", party.getTitle());
								intent.putExtra("text", share.getShareUrl());
								intent.putExtra("id", "" + party.getId());
								intent.putExtra("time", party.getTime());
								startActivity(intent);
							}
						});
					}
					// Slots are numbered by optionCount. An organizer whose party has a share URL
					// gets edit 1, QR 2, poster 3, manage 4 and complain 5. Anyone else without a
					// URL gets poster 1 and complain 2.
					shareDialog.setOptionListener(optionCount ++, R.drawable.post, R.string.party_as_pic2, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sharePartyAsPic();
						}
					});
					// The management option uses the same organizer check as edit, but reads the
					// urid through the base context.
					if (AppPreferences.getUrid(getBaseContext()).equals(party.getOrganizer().getUrid())) {
						shareDialog.setOptionListener(optionCount ++, R.drawable.manage, R.string.party_manage, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(v.getContext(), PartyManageActivity.class);
								intent.putExtra("party", party);
								startActivity(intent);
							}
						});
					}
					shareDialog.setOptionListener(optionCount ++, R.drawable.complain, R.string.complain, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showComplainDialog();
						}
					});
					shareDialog.showOptionLayout();

					// The share holder reports back here. The three-argument callback passes a
					// saved image file path to preview in the dialog. The two-argument one fills
					// the dialog from the party's share info.
					shareView.setListener(new ItemEventListener() {
						@Override
						public void onItemEvent(int requestId) {

						}

						@Override
						public void onItemEvent(int requestId, Object result, Object extra) {
							String filePath = (String)result;
							try {
								shareDialog.setImagePath(Uri.fromFile(new File(filePath)).toString());
								shareDialog.show();
							} catch (Exception e) {
								e.printStackTrace();
								HandlerRegistry.showToast(PartyActivity.this, e.toString());
							}
						}

						@Override
						public void onItemEvent(int requestId, Object result) {
							shareDialog.setOwnerActivity(PartyActivity.this);
							shareDialog.setImagePath(getShareImagePath());
							// The first photo's thumbnail is used as the share image URL when the
							// party has photos.
							if (party.getPhotos() != null && party.getPhotos().size() > 0) {
								shareDialog.setImageUrl(RemoteServer.getInstance().getThumbnailUrl(party.getPhotos().get(0).getLabel2()));
							}
							shareDialog.setTitle(share.getTitle());
							shareDialog.setSummary(share.getContent());
							shareDialog.setTargetUrl(share.getShareUrl());
							try {
								shareDialog.show();
							} catch (Exception e) {
							}
						}
					});
				}
			}
		});
		// Known at bind time only when the intent carried a party. The publish button then starts
		// the upload-and-post path.
		if (party != null) {
			rightView.setVisibility(View.VISIBLE);
			rightView.setText(getString(R.string.publish));
			rightView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					uploadPhotos();
				}
			});
		} else {
			rightView.setVisibility(View.GONE);
		}
		ImageView summaryLabel = (ImageView)findViewById(R.id.iv_summary_label);
		summaryLabel.setImageResource(R.drawable.party_summay_label);

		sticksLayout = (LinearLayout)findViewById(R.id.layout_sticks);
		stickMoreView = findViewById(R.id.tv_stick_more);
		// Opens a generic fragment host with the full list of stories. The party id and organizer
		// urid are passed as a JSON argument string, and the title is fixed.
		stickMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), WrapFragmentActvitity.class);
				intent.putExtra("fragmentName", PartyStickSheetFragment.class.getName());
				intent.putExtra("title", "活动故事");
				JSONObject arguments = new JSONObject();
				try {
					arguments.put("partyId", "" + party.getId());
					arguments.put("organizerId", party.getOrganizer().getUrid());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtra("argsJson", arguments.toString());
				startActivity(intent);
			}
		});

		mapAndSchedulesLayout = findViewById(R.id.layout_map_and_schedules);
		mapLayout = findViewById(R.id.layout_map);
		schedulesLayout = (LinearLayout)findViewById(R.id.layout_schedules);
		// Both holders wrap the same layout_vote view. bindParty fills at most one of them: the
		// vote sheet when it has a non-empty id, otherwise the lottery banner.
		voteHolder = new VoteSheetViewHolder(findViewById(R.id.layout_vote));
		scheduleVoteHolder = new LotteryHolder(findViewById(R.id.layout_vote));
		couponRuleHolder = new CouponRuleHolder(findViewById(R.id.layout_coupon_rule));
		summaryHolder = new PartyViewHolder2(findViewById(R.id.layout_party_summary));
		galleryHolder = new PartyGalleryHolder(findViewById(R.id.layout_party_gallery));
		galleryHolder.setClickListener(new BaseViewHolder.ClickListener() {
			@Override
			public void onClick(View view, Object obj, int position) {
				// Only the "folder_close" event scrolls the page back to the top.
				if ("folder_close".equals(obj)) {
					scrollView.scrollTo(0, 0);
				}
			}
		});
		descriptionHolder = new PartyNoteHolder(findViewById(R.id.layout_party_description));
		sponsorLayout = findViewById(R.id.layout_party_sponsor);
		sponsorHolder = new ItemListHolder(sponsorLayout);
		organizerHolder = new OrganizerCardHolder(findViewById(R.id.layout_party_organizer));
		partnersHolder = new PartnersHolder(findViewById(R.id.layout_party_partner));
		attendHolder = new PartyAttendHolder(findViewById(R.id.layout_party_attend));
		attendHolder.setAnimationView((LottieAnimationView)findViewById(R.id.iv_grass));
		attendHolder.setClickListener(new BaseViewHolder.ClickListener() {
			@Override
			public void onClick(View view, Object obj, int position) {
				// The attend section sends three kinds of events. A ShareContent with a URL opens
				// the share dialog, "weixinAttend" opens the QR dialog, and "fav" acts like
				// tapping the favorite button.
				if (obj instanceof ShareContent) {
					final ShareContent share = (ShareContent) obj;
					if (share != null && StringUtil.isNotEmpty(share.getShareUrl())) {
						shareDialog = new SpotterShareDialog(PartyActivity.this);
						shareDialog.setOwnerActivity(PartyActivity.this);
						shareDialog.setImagePath(getShareImagePath());
						if (party.getPhotos() != null && party.getPhotos().size() > 0) {
							shareDialog.setImageUrl(RemoteServer.getInstance().getThumbnailUrl(party.getPhotos().get(0).getLabel2()));
						}
						shareDialog.setTitle(share.getTitle());
						shareDialog.setSummary(share.getContent());
						shareDialog.setTargetUrl(share.getShareUrl());
						shareDialog.show();
					}
				} else if ("weixinAttend".equals(obj)) {
					// Without write-storage permission this only requests it under code 4107.
					// onRequestPermissionsResult takes no action for that code, so the QR dialog
					// appears on a later tap.
					if (DeviceUtils.hasWriteStoragePermission(PartyActivity.this)) {
						WeixinQrDialog weixinDialog = new WeixinQrDialog(PartyActivity.this);
						weixinDialog.showTitle(party.getAttendUrl());
						weixinDialog.showMessage("" + party.getId());
						weixinDialog.show();
					} else {
						DeviceUtils.requestPermissions(PartyActivity.this, 4107, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					}
				} else if ("fav".equals(obj)) {
					favButton.performClick();
				}
			}
		});
		ratesHolder = new CommentViewHolder(findViewById(R.id.layout_rates));
		// Shows at most three rates inline. "More" opens the full list with comment type 3 and
		// commenting turned off.
		ratesHolder.setMaxCount(3);
		ratesHolder.setClickListener(new BaseViewHolder.ClickListener() {
			@Override
			public void onClick(View view, Object o, int position) {
				if ("more".equals(o)) {
					Intent intent = new Intent(view.getContext(), CommentsActivity.class);
					intent.putExtra("commentType", 3);
					intent.putExtra("id", "" + party.getId());
					intent.putExtra("aurid", "" + party.getOrganizer().getUrid());
					intent.putExtra("commentable", false);
					startActivity(intent);
				}
			}
		});
		commentButton = findViewById(R.id.tv_comment);
		commentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCommentInput("");
			}
		});
		// Gives the comment button a rounded background whose shadow uses the same color.
		ShadowBackgroundDrawable drawable = new ShadowBackgroundDrawable();
		drawable.setRadius((float) CoordTransform.dpToPx(15, getBaseContext()));
		drawable.setColor(getResources().getColor(R.color.bluepurple));
		drawable.setShadow(getResources().getColor(R.color.bluepurple), 0, CoordTransform.dpToPx(2, getBaseContext()), CoordTransform.dpToPx(4, getBaseContext()), BlurMaskFilter.Blur.NORMAL);
		commentButton.setBackgroundDrawable(drawable);
		commentsHolder = new CommentViewHolder(findViewById(R.id.layout_comments));
		commentsHolder.setMaxCount(3);
		commentsHolder.setClickListener(new BaseViewHolder.ClickListener() {
			@Override
			public void onClick(View view, Object o, int position) {
				// "More" opens all comments with type 4. Tapping a single comment opens the input
				// prefilled with "@name ", which showCommentInput later turns into an at-user id.
				if ("more".equals(o)) {
					Intent intent = new Intent(view.getContext(), CommentsActivity.class);
					intent.putExtra("commentType", 4);
					intent.putExtra("id", "" + party.getId());
					intent.putExtra("aurid", "" + party.getOrganizer().getUrid());
					startActivity(intent);
				} else if (o != null && o instanceof Comment) {
					Comment comment = (Comment)o;
					User user = comment.getUser();
					showCommentInput("@" + user.getDisplayName() + " ");
				}
			}
		});
		productsAssembly = new RecyclerHolder(findViewById(R.id.layout_products), 700);
		productsAssembly.setClickListener(new BaseViewHolder.ClickListener() {
			@Override
			public void onClick(View view, Object data, int position) {
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				animateToCart(location, new BitmapDrawable(BitmapUtil.captureView(view)), (Goods)data);
			}
		});
		cartAnimatorView = (ImageView)findViewById(R.id.iv_cart_animator);

		weatherLayout = findViewById(R.id.layout_weather);
		weatherHolder = new WeatherViewHolder(weatherLayout);

		// Last, because MapHolder wraps mapLayout, which is looked up above.
		initMap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregistering first stops broadcasts from reaching a handler of a destroyed screen.
		HandlerRegistry.unregister(hashCode());
		if (mapAssembly != null) mapAssembly.recycle();
		if (commentsRequest != null) commentsRequest.cancel();
		if (ratesRequest != null) ratesRequest.cancel();
		if (photoUploader != null) photoUploader.shutdown();
		if (commentPopup != null) {
			commentPopup.dismiss();
		}
		// After this, scheduleCountdown and bindParty no longer post work. A countdown tick
		// already queued still runs once.
		handler = null;
		// Removes the temporary image that getShareImagePath writes.
		FileUtils.deleteFile(FileUtils.getTempImageFile(this));
		if (party != null) {
			FileUtils.deleteFilePath(FileUtils.getImageDir() + "party_" + party.getId() + ".jpg");
		}
	}

	@Override
	public void onItemEvent(int requestId) {
		// Called when a request starts. Favorite requests (133) and comment loads (21) run without
		// the waiting dialog. Every other request shows it.
		switch (requestId) {
			case 133:
				break;
			case 21:
				break;
			default:
				if (progressDialog != null) {
					progressDialog.show();
				}
				break;
		}
	}

	@Override
	public void onItemEvent(int requestId, Object result, Object extra) {
		// Every success result closes the waiting dialog first, whichever request it belongs to.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		switch (requestId) {
			case 134:
				// The detail result replaces the whole party. An error result shows its message
				// and closes the screen instead of binding.
				party = (PartyDetail)result;
				if (!party.hasError()) {
					cameraButton.setVisibility(View.VISIBLE);
					favButton.setVisibility(View.VISIBLE);
					moreButton.setVisibility(View.VISIBLE);
					if (party.isFavorite()) {
						favButton.setImageResource(R.drawable.fav_sel);
					} else {
						favButton.setImageResource(R.drawable.fav_nor);
					}
					// Rebinds every section with the loaded party, which also starts the comment
					// and rate loads for a saved party.
					bindParty();
				} else {
					HandlerRegistry.showToast(this, party.getErrorMessage());
					finish();
				}
				break;
			case 133://收藏 or 取消
				if (!((JsonModel)result).hasError()) {
					// The extra is the request that was sent, so its state, rather than the
					// current flag, decides the new favorite value. Other screens are told through
					// broadcast 4237 with arg 124.
					PartyOrderRequest request = (PartyOrderRequest) extra;
					if (request.getStatus() == 4) {
						if ("1".equals(request.getState())) {//收藏成功
							party.setFavorite(true);
							favButton.setImageResource(R.drawable.fav_sel);
						} else {//取消
							party.setFavorite(false);
							favButton.setImageResource(R.drawable.fav_nor);
						}
						attendHolder.bind(party, 0);
						attendHolder.refreshView();
						HandlerRegistry.broadcastWithArgsAndObject(4237, 124, 0, party);
					}
				}
				break;
			case 21://获取打分和评论
				// Rates and comments share request id 21. The mode on the sent request picks the
				// holder: 3 goes to rates, any other mode goes to comments.
				GetCommentRequest request = (GetCommentRequest)extra;
				int mode = request.getMode();
				CommentList comment = (CommentList) result;
				comment.setMode(mode);
				switch (mode) {
					case 3:
						ratesHolder.bind(comment, 0);
						break;
					default:
						commentsHolder.bind(comment, 0);
						break;
				}
				break;
			case 22://保存评论
				if (!((JsonModel)result).hasError()) {
					if (commentPopup != null) {
						commentPopup.dismiss();
					}
					HandlerRegistry.showToast(this, getString(R.string.comment_success));
					// Reloads page 1 with the request built in bindParty, so the new comment shows
					// at once.
					commentsRequest.setPage(1);
					RequestHelper.getRequest(21, commentsRequest, this);
				} else {
					HandlerRegistry.showToast(this, getString(R.string.comment_fail));
				}
				break;
			case 12:
				// Result of the complaint sent from showComplainDialog.
				if (!((JsonModel)result).hasError()) {
					HandlerRegistry.showToast(this, getString(R.string.str_optsuccess));
				} else {
					HandlerRegistry.showToast(this, getString(R.string.str_opterror));
				}
				break;
			case 130:
				final PartyDetail theParty = (PartyDetail) result;
				// Result of posting a new party. On success it deletes the temporary party
				// directory and shows the success dialog. Closing that dialog ends this screen
				// with RESULT_OK.
				if (!theParty.hasError()) {
					FileUtils.deleteFilePath(FileUtils.getTmpDir() + "party");

					final ShareContent share = theParty.getShareInfo();
					PartySuccessDialog dialog = new PartySuccessDialog(this);
					dialog.setOwnerActivity(this);
					dialog.setShareListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(PartyActivity.this, PartyShareActivity.class);
							intent.putExtra("partyId", "" + theParty.getId());
							intent.putExtra("organizerId", AppPreferences.getUrid(PartyActivity.this));
							startActivity(intent);
						}
					});
					dialog.setQrCodeListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(view.getContext(), PartyQREncodeActivity.class);
							// The name and time come from the local party, while the share URL and
							// id come from the server's reply.
							intent.putExtra("name", party.getTitle());
							intent.putExtra("text", share.getShareUrl());
							intent.putExtra("id", "" + theParty.getId());
							intent.putExtra("time", party.getTime());
							view.getContext().startActivity(intent);
						}
					});
					dialog.setPicListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(PartyActivity.this, PartyShareActivity.class);
							intent.putExtra("partyId", "" + theParty.getId());
							intent.putExtra("organizerId", AppPreferences.getUrid(PartyActivity.this));
							startActivity(intent);
						}
					});
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							setResult(RESULT_OK);
							finish();
						}
					});
					// The dialog shows the first photo's full-size image URL, not a thumbnail.
					if (party != null) {
						ArrayList<SpotPhoto> photos = party.getPhotos();
						if (photos != null && photos.size() > 0) {
							dialog.setMessage(RemoteServer.getInstance().getImageUrl(photos.get(0).getLabel2()));
						}
					}
					dialog.show();
				} else {
					HandlerRegistry.showToast(this, theParty.getErrorMessage());
				}
				break;
			case 147://签到
				JsonModel model = (JsonModel)result;
				// Error code 0 shows success. Codes 2 and any unlisted code show the check-in
				// failure. Code 250 shows the QR failure. Code 10 opens another detail screen for
				// the party in the result.
				if (model.getErrorCode() == 0) {
					HandlerRegistry.showToast(this, getString(R.string.party_msg_checkin_success));
				} else if (model.getErrorCode() == 2) {
					HandlerRegistry.showToast(this, getString(R.string.party_msg_checkin_fail));
				} else if (model.getErrorCode() == 10) {
					Intent intent = new Intent(this, PartyActivity.class);
					PartyDetail party = (PartyDetail)result;
					intent.putExtra("partyId", "" + party.getId());
					intent.putExtra("organizerId", party.getOrganizer().getUrid());
					startActivity(intent);
				} else if (model.getErrorCode() == 250) {
					HandlerRegistry.showToast(this, getString(R.string.party_msg_qrcode_fail));
				} else {
					HandlerRegistry.showToast(this, getString(R.string.party_msg_checkin_fail));
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemEvent(int requestId, Object obj) {
		// Failure path for every request: it closes the waiting dialog and shows a generic network
		// error toast.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		HandlerRegistry.showToast(this, getString(R.string.neterror));
	}

	@Override
	public void onItemDone(PhotoItem photo, int index) {
		ArrayList<SpotPhoto> photoItems = party.getPhotos();
		// Builds the uploaded item back into a SpotPhoto. Its weight is used as the list index, so
		// the uploaded entry replaces the one at that position.
		ContentItem item = ContentItem.createFromList(photo, photoItems);
		if (item != null) {
			photoItems.remove(item.getWeight());
			photoItems.add(item.getWeight(), (SpotPhoto)item);
			HandlerRegistry.sendWithArgs(handler, 5097, index, 0);
		}
	}

	@Override
	public void onAllDone() {
		// Posts the whole party, with the current location, as request 130 once every upload has
		// finished.
		PartyCreateRequest params = new PartyCreateRequest();
		params.setLocation(LocoLocation.getInstance(this).getLocation());
		params.setParty(party);
		RequestHelper.postRequest(130, params, this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array, as when the request is interrupted, does nothing.
		if (grantResults.length == 0) return;
		for (int i = 0; i < grantResults.length; i++) {
			// Stops at the first denied permission. Only the camera request (4110) explains itself
			// in a dialog; other codes stay silent.
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				MessageDialog dialog = new MessageDialog(this);
				switch (requestCode) {
					case 4110:
						dialog.setMessage("扫描活动签到码需要获取相机权限");
						try {
							dialog.show();
						} catch (Exception ignore) {}
						break;
					default:break;
				}
				return;
			}
		}

		switch (requestCode) {
			case 4110:
				// With every permission granted, broadcast 4104 lets the listening component carry
				// on with the camera action.
				HandlerRegistry.broadcastEmpty(4104);
				break;
			default:
				break;
		}
	}

	void uploadPhotos() {
		ArrayList<SpotPhoto> posterItems = party.getPhotos();
		// Shows the save progress before anything is submitted, so the dialog is up even when
		// nothing needs uploading.
		HandlerRegistry.sendEmpty(handler, 4097);
		// Drops cancelled or empty jobs left from an earlier publish, so the completed and task
		// counts below match this run.
		photoUploader.removeCancelledOrEmpty();
		if (posterItems != null && posterItems.size() > 0) {
			int count = posterItems.size();
			HandlerRegistry.sendWithArgs(handler, 5096, count, 0);
			for (int i = 0; i < count; i++) {
				SpotPhoto photo = posterItems.get(i);
				// Only media types -1 and -2 are submitted, and -2 is sent as video. Each job
				// carries its list index, which later becomes the replacement position in
				// onItemDone.
				if (photo.getMediaType() == -1 || photo.getMediaType() == -2) {
					UploadJob job = new UploadJob(i, photo.getLabel2(), photo.getOrientation(), false);
					if (photo.getMediaType() == -2) {
						job.setMediaType(UploadJob.MediaType.VIDEO);
					}
					photoUploader.submit(job);
				}
			}
		}
		// Covers the case where no job is pending after submission, for example no item of type -1
		// or -2. The party is then posted at once instead of waiting for the uploader's onAllDone.
		if (photoUploader.getCompletedCount() == photoUploader.getTaskCount()) {
			onAllDone();
		}
	}

	void initShareView() {
		// Runs only once per screen, because later calls see shareView set. The holder is inflated
		// with no parent and shares this handler.
		if (party != null && shareView == null) {
			View shareRoot = LayoutInflater.from(this).inflate(R.layout.ctrl_partyshare, null, false);
			shareView = new PartyDetailHolder(shareRoot.findViewById(R.id.layout_root));
			shareView.setUseContentCapture(false);
			shareView.setHandler(handler);
			shareView.bind(party, 0);
		}
	}

	void onPosterSaved(String imagePath) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		HandlerRegistry.showToast(this, "已保存至" + imagePath);
		try {
			// A media scan makes the saved poster show up in the device gallery. A failure is only
			// printed.
			MediaScannerConnection.scanFile(this, new String[]{imagePath}, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void sharePartyAsPic() {
		if (progressDialog != null) {
			progressDialog.show();
		}
		// Capture and file writing run off the main thread. Each path reports back through
		// handler.post so the dialog and toast are handled on the handler's thread.
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The file name comes from the hash of "party_<id>", so repeated requests for one
				// party reuse the same file.
				String imagePath = FileUtils.getImageDir() + ("party_" + party.getId()).hashCode() + ".jpg";
				// A file longer than 50 bytes counts as a poster saved earlier and is reused
				// without capturing again.
				if (FileUtils.fileLength(imagePath) > 50) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							onPosterSaved(imagePath);
						}
					});
				} else {
					final Bitmap mainPoster = BitmapUtil.captureScroll(scrollView);
					if (mainPoster != null) {
						// The map is drawn separately from the scroll capture. When both the map
						// block and the map are visible, a map snapshot is pasted over the poster
						// at the map's place.
						if (mapAndSchedulesLayout.getVisibility() != View.GONE && mapLayout.getVisibility() != View.GONE) {
							mapAssembly.takeSnapshot(new Rect(0, 0, mapLayout.getWidth(), mapLayout.getHeight()), new MapHolder.SnapshotCallback() {
								@Override
								public void onSnapshotReady(Bitmap snapshot) {
									// Copies the snapshot's pixels into an int array. For example,
									// a 300 by 200 snapshot needs 60000 entries. The pixels are
									// written at x equal to 15dp and y equal to the map's top
									// inside its parent plus that parent's top.
									int[] colors = new int[snapshot.getWidth() * snapshot.getHeight()];
									snapshot.getPixels(colors, 0, snapshot.getWidth(), 0, 0, snapshot.getWidth(), snapshot.getHeight());
									mainPoster.setPixels(colors, 0, snapshot.getWidth(), CoordTransform.dpToPx(15, PartyActivity.this), mapAndSchedulesLayout.getTop() + mapLayout.getTop(), snapshot.getWidth(), snapshot.getHeight());
									BitmapUtil.saveBitmap(mainPoster, 100, imagePath);
									handler.post(new Runnable() {
										@Override
										public void run() {
											onPosterSaved(imagePath);
										}
									});
								}
							});
						} else {
							BitmapUtil.saveBitmap(mainPoster, 100, imagePath);
							handler.post(new Runnable() {
								@Override
								public void run() {
									onPosterSaved(imagePath);
								}
							});
						}
					}
				}
			}
		});
	}

	void showCommentInput(String atContent) {
		// Only one input popup exists at a time. An earlier one is dismissed before a new one is
		// built.
		if (commentPopup != null) {
			commentPopup.dismiss();
		}
		commentPopup = new CommentInputPopup(this);
		commentPopup.setCommentText(atContent);
		commentPopup.setCallback(new PopupHelper.ResultCallback() {
			@Override
			public void onResult(View anchor, Object result) {
				String commentContent = result.toString();
				String atUser = "";
				CommentList comments = commentsHolder.getComment();
				if (comments != null) {
					ArrayList<Comment> commentItems = comments.getComments();
					if (commentItems != null) {
						// Finds the first loaded commenter whose "@name" starts the text, keeps
						// that user's urid as the at-target, and removes every "@name" occurrence.
						// For example, "@Ann hi" becomes "hi", sent with Ann's urid.
						for (Comment commentItem : commentItems) {
							User user = commentItem.getUser();
							if (commentContent.startsWith("@" + user.getDisplayName())) {
								atUser = user.getUrid();
								commentContent = commentContent.replace("@" + user.getDisplayName(), "").trim();
								break;
							}
						}
					}
				}
				// Text that is empty after removing the mention sends nothing. Otherwise a type 4
				// comment is posted as request 22.
				if (StringUtil.isNotEmpty(commentContent)) {
					SaveCommentRequest params = new SaveCommentRequest();
					params.setType(4);
					params.setTargetId("" + party.getId());
					params.setAurOrHostId("" + party.getOrganizer().getUrid());
					params.setAtUrid(atUser);
					params.setContent(commentContent);
					RequestHelper.postRequest(22, params, PartyActivity.this);
				}
			}
		});
		// The popup sits 50dp above the bottom, anchored to the comment button.
		int yOff = CoordTransform.dpToPx(50, commentButton.getContext());
		commentPopup.showAtLocation(commentButton, Gravity.BOTTOM, 0, yOff);
	}

	void showComplainDialog() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.dlg_complain, new LinearLayout(this), false);
		final ListView listView = (ListView)contentView.findViewById(R.id.xlists);
		// The reasons come from the same string array that the confirm handler indexes later, so a
		// checked position maps straight to its text.
		ArrayAdapter<String> reasonAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, getResources().getStringArray(R.array.complains));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listView.setItemChecked(position, true);
			}
		});
		listView.setAdapter(reasonAdapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				int position = listView.getCheckedItemPosition();
				// Nothing is sent when no reason is checked (position -1) or when the party is
				// null. The chosen reason is URL-encoded before request 12.
				if (-1 != position && party != null) {
					ReportRequest2 params = new ReportRequest2();
					params.setParty(party);
					params.setReason(FormatUtil.urlEncode(PartyActivity.this.getResources().getStringArray(R.array.complains)[position]));
					RequestHelper.getRequest(12, params, PartyActivity.this);
				}
			}
		};
		builder.setPositiveButton(getString(R.string.confirm), listener);
		builder.setNegativeButton(getString(R.string.cancel), null);

		AlertDialog dlg = builder.create();
		dlg.setTitle(R.string.select_reason);
		dlg.setView(contentView);
		dlg.show();
	}

	private void scheduleCountdown() {
		if (handler != null) {
			// Each countdown tick is one second.
			handler.postDelayed(countdownTask, 1000);
		}
	}

	void bindParty() {
		if (party != null) {
			VoteItem voteSheet = party.getVoteInfo();
			// The vote sheet takes priority when it has a non-empty id. Otherwise the lottery
			// banner is shown, or the shared vote view is hidden.
			if (voteSheet != null && StringUtil.isNotEmpty(voteSheet.getPvId())) {
				voteHolder.bind(voteSheet, 0);
			} else {
				Banner banner = party.getLotteryInfo();
				if (banner != null) {
					scheduleVoteHolder.bind(banner, 0);
				} else {
					scheduleVoteHolder.itemView.setVisibility(View.GONE);
				}
			}
			couponRuleHolder.setParty(party);
			couponRuleHolder.bind(party.getCoupon(), 0);
			// The countdown runs only for values from 1 to 600. Starting at 1, one tick gives 0
			// and reschedules, and the next gives -1 and stops. Each tick refreshes the summary
			// tag and the attend section.
			if (party.getCountdown() > 0 && party.getCountdown() <= 600) {
				countdownTask = new Runnable() {
					@Override
					public void run() {
						party.setCountdown(party.getCountdown() - 1);
						summaryHolder.refreshTagView();
						attendHolder.bind(party, 0);
						if (party.getCountdown() >= 0) {
							scheduleCountdown();
						}
					}
				};
				scheduleCountdown();
			}
			summaryHolder.bind(party, 0);
			galleryHolder.bind(party, 0);
			descriptionHolder.bind(party, 0);
			// Online parties hide the map. For others, drawMapRoute also stores the party's main
			// coordinates that the map click uses.
			if (party.isOnline()) {
				mapLayout.setVisibility(View.GONE);
			} else {
				drawMapRoute(party.getRoute());
			}
			showSchedules(party.getRoute());
			organizerHolder.bind(party.getOrganizer(), 0);
			// A positive id means a saved party, which gets sponsors, weather, attendance,
			// comments, rates, stories and products. A preview hides those sections instead.
			if (party.getId() > 0) {
				if (party.getSponsors() != null && party.getSponsors().size() > 0) {
					sponsorLayout.setVisibility(View.VISIBLE);
					sponsorHolder.bind(party.getSponsors(), 0);
				} else {
					sponsorLayout.setVisibility(View.GONE);
				}
				if (party.getForecast() != null) {
					weatherLayout.setVisibility(View.VISIBLE);
					weatherHolder.bind(party.getForecast(), 0);
				} else {
					weatherLayout.setVisibility(View.GONE);
				}
				partnersHolder.bind(party, 0);
				attendHolder.setSessionKey(inviteCode);
				attendHolder.setAutoCheckin(quickCheckin);
				attendHolder.setCheckinCode(userCode);
				attendHolder.bind(party, 0);

				// commentsRequest is only built here. Comments and rates are both fetched right
				// away, and comments reload after a comment is saved (case 22).
				commentsRequest = new GetCommentRequest();
				commentsRequest.setMode(4);
				commentsRequest.setThreadId("" + party.getId());
				commentsRequest.setTargetId(party.getOrganizer().getUrid());
				RequestHelper.getRequest(21, commentsRequest, PartyActivity.this);

				ratesRequest = new GetCommentRequest();
				ratesRequest.setMode(3);
				ratesRequest.setThreadId("" + party.getId());
				ratesRequest.setTargetId(party.getOrganizer().getUrid());
				RequestHelper.getRequest(21, ratesRequest, PartyActivity.this);
				showSticks(party.getNotes());
				showProducts(party.getGoods());
			} else {
				attendHolder.itemView.setVisibility(View.GONE);
				commentsHolder.itemView.setVisibility(View.GONE);
				ratesHolder.itemView.setVisibility(View.GONE);
				sticksLayout.setVisibility(View.GONE);
				weatherLayout.setVisibility(View.GONE);
				sponsorLayout.setVisibility(View.GONE);
			}
		}
		// Posted 100 ms later, after every bindParty call while the handler exists. initShareView
		// builds the share view only once, so later binds do not refresh it.
		if (handler != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					initShareView();
				}
			}, 100);
		}
	}

	void showSticks(List<SpotDetail> data) {
		// Shows at most two stories, with the layout alternating by index. The "more" link appears
		// only when there are more than two.
		if (data != null && data.size() > 0) {
			sticksLayout.removeAllViews();
			sticksLayout.setVisibility(View.VISIBLE);
			int count = data.size();
			if (count <= 2) {
				stickMoreView.setVisibility(View.GONE);
			} else {
				stickMoreView.setVisibility(View.VISIBLE);
			}
			int maxCount = 2;
			int j = 0;
			for (int i = 0; i < count && j < maxCount; i++, j++) {
				int layoutId = (i % 2 == 0) ? R.layout.item_stick_withuser_right : R.layout.item_stick_withuser_left;
				View stickView = LayoutInflater.from(this).inflate(layoutId, null, false);
				sticksLayout.addView(stickView, i);
				StickHolder3 holder = new StickHolder3(stickView);
				holder.bind(data.get(i), i);
			}
		} else {
			sticksLayout.setVisibility(View.GONE);
		}
	}

	void showProducts(List<Goods> products) {
		if (products != null && products.size() > 0) {
			productsAssembly.itemView.setVisibility(View.VISIBLE);
			productsAssembly.bind(products, 0);
		} else {
			productsAssembly.itemView.setVisibility(View.GONE);
		}
	}

	void showSchedules(List<PartyInfo> data) {
		// An empty or null route hides the whole map-and-schedules block, not just the list.
		if (data != null && data.size() > 0) {
			schedulesLayout.removeAllViews();
			for (int i = 0; i < data.size(); i++) {
				PartyInfo item = data.get(i);
				View view = LayoutInflater.from(this).inflate(R.layout.item_party_schedule, null, false);
				// Odd rows get a light grey background and even rows white. Each row is numbered
				// from 1.
				if (i % 2 == 1) {
					view.setBackgroundColor(0xfff4f4f4);
				} else {
					view.setBackgroundColor(getResources().getColor(R.color.white));
				}
				ScheduleViewHolder holder = new ScheduleViewHolder(view);
				holder.bind(item, i + 1);
				schedulesLayout.addView(view);
			}
		} else {
			mapAndSchedulesLayout.setVisibility(View.GONE);
		}
	}

	void initMap() {
		// Any exception or OutOfMemoryError while building the map is dropped, and mapAssembly is
		// left unset.
		try {
			mapAssembly = new MapHolder(mapLayout);
			mapAssembly.setClickListener(new BaseViewHolder.ClickListener() {
				@Override
				public void onClick(View view, Object data, int position) {
					// A tapped marker position opens that point on the full map. A tap with no
					// data opens the party's stored main coordinates.
					if (data != null && data instanceof LatLng2) {
						LatLng2 latLng2 = (LatLng2)data;
						SpotLocation2 location2 = new SpotLocation2(latLng2.latitude, latLng2.longitude);
						Intent intent = new Intent(view.getContext(), MapActivity.class);
						intent.putExtra("spot", location2);
						startActivity(intent);
					} else if (data == null) {
						SpotLocation2 location2 = new SpotLocation2(party.getLatitude(), party.getLongitude());
						Intent intent = new Intent(view.getContext(), MapActivity.class);
						intent.putExtra("spot", location2);
						startActivity(intent);
					}
				}
			});
		} catch (Exception | OutOfMemoryError e) {
		}
	}

	void drawMapRoute(List<PartyInfo> data) {
		if (data != null && data.size() > 0) {
			LatLngBounds bounds = null;
			mapAssembly.clearMap();
			// The bounds start from the first stop even if that stop fails isValid, so that point
			// always counts toward the span and center.
			LatLng2 targetCenter = new LatLng2(data.get(0).getLat(), data.get(0).getLng());
			bounds = new LatLngBounds(targetCenter, targetCenter);
			int count = 0;
			// The route is walked from last to first, so the main location saved on the party is
			// the last valid stop. Each marker shows its 1-based position in a circle with the
			// next palette color.
			for (int i = data.size() - 1; i >= 0; i--) {
				PartyInfo item = data.get(i);
				if (item.isValid()) {
					if (count == 0) {
						//保存主要的活动地址信息
						party.setLatitude(item.getLat());
						party.setLongitude(item.getLng());
					}
					count ++;
					LatLng2 latLng2 = new LatLng2(item.getLat(), item.getLng());
					bounds.extendTo(latLng2);
					View marker = LayoutInflater.from(PartyActivity.this).inflate(R.layout.item_image_25dp, null, false);
					ImageView iconView = (ImageView)marker.findViewById(R.id.imageview);
					iconView.setImageDrawable(new TextCircleDrawable("" + (i + 1), Color.WHITE, CoordTransform.dpToPx(10, iconView.getContext()), ColorPalette.nextColor()));
					mapAssembly.addMarkerView(latLng2, marker);
				}
			}
			if (count != 0) {
				// Zoom comes from the bounds diagonal. The level for twice that distance is capped
				// at 14, and spans over 500000 meters are also set to 14. With no valid stop, the
				// map is neither moved nor shown.
				double distance = FormatUtil.distanceMeters(bounds.corner1.latitude, bounds.corner1.longitude, bounds.corner2.latitude, bounds.corner2.longitude);
				float zoom = (float) MathUtil.calcZoomLevel(distance * 2);
				if (zoom > 14 || distance > 500000) {
					zoom = 14f;
				}
				mapAssembly.animateToZoom(new LatLng2(bounds.getCenter().latitude, bounds.getCenter().longitude), zoom);
				mapLayout.setVisibility(View.VISIBLE);
			}
		} else {
			mapLayout.setVisibility(View.GONE);
		}
	}

	public void animateToCart(int[] location, Drawable drawable, final Goods model) {
		if (attendHolder != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)cartAnimatorView.getLayoutParams();
			params.leftMargin = location[0];
			// Screen coordinates are turned into margins by subtracting the status bar and, when
			// it is showing, the action bar height.
			params.topMargin = location[1] - DeviceUtils.getStatusBarHeight(this) - (actionBar != null && actionBar.isShowing() ? actionBarSize : 0);

			int[] cartLocation = new int[2];
			View cartButton = attendHolder.attendButton;
			cartButton.getLocationOnScreen(cartLocation);

			cartAnimatorView.setLayoutParams(params);
			cartAnimatorView.setImageDrawable(drawable);
			cartAnimatorView.setVisibility(View.VISIBLE);

			AnimationSet animationSet = new AnimationSet(false);
			Animation first = AnimationUtils.loadAnimation(this, R.anim.select_photo_anim);
			animationSet.addAnimation(first);
			// Moves the image's center onto the cart button's center. The x shift is the cart's
			// left plus half its width, minus the item's left plus half the image width. The y
			// shift is worked out the same way.
			Animation second = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, cartLocation[0] + (cartButton.getWidth() / 2) - (location[0] + (cartAnimatorView.getWidth() / 2)), Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, cartLocation[1] + (cartButton.getHeight() / 2) - (location[1] + (cartAnimatorView.getHeight() / 2)));
			second.setDuration(400);
			// The move starts 200 ms into the set, after the loaded first animation, and lasts 400
			// ms.
			second.setStartOffset(200);
			animationSet.addAnimation(second);
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					cartAnimatorView.setVisibility(View.GONE);
					attendHolder.numView.setVisibility(View.VISIBLE);
					// Adds one to the badge and caps it at 99. The same count is written to the
					// goods item.
					int count = FormatUtil.parseInt(attendHolder.numView.getText().toString()) + 1;
					if (count > 99) {
						count = 99;
					}
					attendHolder.numView.setText("" + count);
					model.setNum("" + count);
				}
			});
			cartAnimatorView.startAnimation(animationSet);
		}
	}

	public String getShareImagePath() {
		if (party.getPhotos() != null && party.getPhotos().size() > 0) {
			try {
				// Copies the first photo's cached image into the temporary file. Any failure, such
				// as the image not being cached, falls through to a screen capture.
				FileUtils.copyFile(FileUtils.getTempImageFile(this), ImageLoader.getInstance().getDiskCache().get(RemoteServer.getInstance().getImageUrl(party.getPhotos().get(0).getLabel2())));
				return "file://" + FileUtils.getTempImageFile(this).toString();
			} catch (Exception e) {
			}
		}
		String imagePath = FileUtils.getTempImageFile(this).toString();
		// As a fallback it captures the scroll view at quality 70. When saving fails the result is
		// null.
		boolean saved = BitmapUtil.saveBitmap(BitmapUtil.captureView(scrollView), 70, imagePath);
		if (saved) {
			return "file://" + imagePath;
		} else {
			return null;
		}
	}

	@Override
	public void onTopEdgeTouched() {
		// Touching the top edge scrolls the page back to the start.
		if (scrollView != null) {
			scrollView.scrollTo(0, 0);
		}
	}
}
