/*
 * Shows a map for whichever object the launching intent carries: a "spot" location or a "stick"
 * detail, and closes the screen when it carries neither. For a spot, it centres and marks the
 * location, plots notes from cached data or from request 26, and offers favourite (requests 27 and
 * 28) and share (request 29) actions. For a stick, it draws a shaded circle sized from the stick's
 * bounds and radius, and lists the stick's photos in a horizontal strip. Server replies for all
 * four requests come back through the onItemEvent callbacks and are dispatched on the same
 * numbers. A latitude and longitude of exactly 0,0 is treated as an unknown place: an overlay
 * image and a photo panel are shown instead of a map marker.
 */
package com.lorvara.spotter.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.Checkable;
import com.lorvara.callback.ClickableAdapter;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.DataSync;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.MapHolder;
import com.lorvara.spotter.assembly.MemberAdapter;
import com.lorvara.spotter.datacenter.AddressBookAddRequest;
import com.lorvara.spotter.datacenter.AddressBookShareRequest;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.DeleteAddressRequest;
import com.lorvara.spotter.datacenter.NoteList;
import com.lorvara.spotter.datacenter.NoteSearchRequest;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.datacenter.SpotItem2;
import com.lorvara.spotter.datacenter.SpotLocation2;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.dao.AddressDao;
import com.lorvara.spotter.datacenter.dao.FriendDao;
import com.lorvara.spotter.dialog.BindAccountDlg;
import com.lorvara.util.BitmapUtil;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.LatLng2;
import com.lorvara.util.LatLngBounds;
import com.lorvara.util.MathUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.PinyinInitials;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapActivity extends BaseActivity implements ItemEventListener {
    /**
     * Point handed to the navigation action; it is assigned only in the known-spot branch and the
     * stick branch of onCreate.
     */
    LatLng2 location;
    MapHolder mapView;
    View bottomLayout;
    View moreView;
    View navButton;
    TextView favButton;
    View sendButton;
    SpotLocation2 spot;
    SpotDetail stick;
    NoteList spotResponse;
    NoteSearchRequest spotRequest;
    /**
     * Adapter position of the currently checked strip item, or -1 before anything is selected;
     * lets the click handler uncheck the previous item before checking the new one.
     */
    int selectedIndex = -1;

    RecyclerView recyclerView;
    ClickableAdapter adapter;
    /**
     * Circle options built in stick mode, kept so the circle can be drawn again after the map is
     * cleared on a photo selection.
     */
    Object overlay;

    ImageView holeMarkerView;
    ViewGroup photoLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_map);
        bindActionBarViews();
        // Must run after bindActionBarViews, because the adapter and the favourite and send
        // buttons it wires are only looked up there.
        bindListeners();

        spot = getIntent().getParcelableExtra("spot");
        stick = getIntent().getParcelableExtra("stick");
        // Cached note list from the application; it may be null, which decides below whether notes
        // are plotted at once or requested.
        spotResponse = app.getDataCenter();
        if (spot != null) {
            favButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            // The favourite label reads the local address table, so it is set only once the
            // initial data fetch calls back.
            DataSync.fetchInitialData(app, new Runnable() {
                @Override
                public void run() {
                    refreshFavButton();
                }
            });

            // A 0,0 spot is shown through the overlay only when cached notes exist; without them
            // it falls to the else branch and the reply to request 26 repeats this check.
            if (spot != null && spot.getLatitude() == 0 && spot.getLongitude() == 0 && spotResponse != null) {
                // 添加照片marker
                try {
                    // Decoding this drawable can run out of memory; the error is swallowed, the
                    // image stays unset and the view is still made visible.
                    holeMarkerView.setImageResource(R.drawable.unknown_whole);
                } catch (OutOfMemoryError e) { }
                holeMarkerView.setVisibility(View.VISIBLE);
                showPhotos(spotResponse.getNotes());
            } else {
                location = new LatLng2(spot.getLatitude(), spot.getLongitude());
                mapView.animateToZoom(location, 14);
                mapView.addMarkerBitmap(location, BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.point_strokedark)));

                if (spotResponse != null) {
                    // 地图打点
                    addPoints(spotResponse.getNotes());
                } else {
                    // 调用接口获取坐标点
                    spotRequest = new NoteSearchRequest();
                    spotRequest.setType(0);
                    spotRequest.setAuthorInfo(spot);
                    // The reply to request 26 arrives in onItemEvent under case 26, which plots
                    // the points or fills the strip.
                    RequestHelper.getRequest(26, spotRequest, this);
                }
            }
        } else if (stick != null) {
            // Stick coordinates are stored as strings and are parsed before use.
            location = new LatLng2(FormatUtil.parseDouble(stick.getStLat()), FormatUtil.parseDouble(stick.getStLng()));
            // 围观圈
            LatLngBounds bounds = stick.getBounds();
            // Distance between the two bounds corners; the zoom is fitted to twice that span so
            // the whole area stays on screen.
            double distance =
                    FormatUtil.distanceMeters(bounds.corner1.latitude, bounds.corner1.longitude, bounds.corner2.latitude, bounds.corner2.longitude);
            float zoom = (float) MathUtil.zoomForDistance(distance * 2);
            // Zoom is capped at 14, and very wide areas (over 500000 m) also fall back to 14
            // instead of zooming far out.
            if (zoom > 14 || distance > 500000) {
                zoom = 14;
            }
            double rg = stick.getEnlInfo().getRadius();
            // The circle radius grows to the corner distance when that is larger, unless the area
            // is very wide; for example, radius 200 with distance 1500 draws 1500, while distance
            // 600000 keeps 200.
            if (rg < distance && distance < 500000) {
                rg = distance;
            }
            mapView.animateToZoom(location, zoom);
            overlay = MapHolder.buildCircleOptions(this, location, R.color.transparent_10_black, 0, R.color.transparent_10_black, rg);
            mapView.addCircle(overlay);
            // 添加图片标签
            moreView.setVisibility(View.VISIBLE);
            // Builds a fresh SpotLocation2 from the stick's coordinates and landmark so the detail
            // screen receives the same "spot" extra shape this screen accepts.
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), SpotDetailActivity.class);
                    SpotLocation2 spot = new SpotLocation2();
                    spot.setLatitude(FormatUtil.parseDouble(stick.getStLat()));
                    spot.setLongitude(FormatUtil.parseDouble(stick.getStLng()));
                    spot.setLandmark(stick.getStLandmark());
                    intent.putExtra("spot", spot);
                    v.getContext().startActivity(intent);
                }
            });
            // Fills the strip with the stick's photos; showPhotos then selects the first one.
            showPhotos(stick.getNote().getPhotos());
        } else {
            finish();
        }
    }

    @Override
    protected View createActionBarView() {
        return getLayoutInflater().inflate(R.layout.action_bar_base, null);
    }

    @Override
    protected void bindActionBarViews() {
        super.bindActionBarViews();
        rightView.setText("导航");
        // The action bar button delegates to navButton so both buttons share one navigation
        // handler.
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navButton.performClick();
            }
        });

        bottomLayout = findViewById(R.id.layout_bottom);
        moreView = findViewById(R.id.tv_more);
        navButton = findViewById(R.id.iv_nav);
        favButton = (TextView) findViewById(R.id.tv_fav);
        sendButton = findViewById(R.id.tv_send);
        mapView = new MapHolder(findViewById(R.id.layout_root));
        mapView.setMapVisible(false);
        mapView.setGesturesEnabled(true);
        // Map marker clicks receive the object attached through setMarkerData in
        // addMarkerWithPhoto.
        mapView.setClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClicked(View view, Object clicked, int position) {
                if (clicked instanceof SpotDetail) {
                    SpotDetail spot = (SpotDetail) clicked;
                    Intent intent = new Intent(MapActivity.this, StickDetailActivity.class);
                    ((LocoApplication) getApplicationContext()).setNote(spot.getNote());
                    startActivity(intent);
                }

                if (clicked instanceof SpotPhoto) {
                    List<SpotPhoto> photos = stick.getNote().getPhotos();
                    // The full photo list is shared through the application, and the intent
                    // carries only the position of the tapped photo.
                    app.setSelectedList(photos);
                    // index
                    Intent intent = new Intent(MapActivity.this, ShowImageActivity.class);
                    intent.putExtra("showtype", 2);
                    // Linear search by equals; for example, with three photos where the second
                    // matches, index is 1. With no match, index ends equal to the list size.
                    int index = 0;
                    while (index < photos.size()) {
                        if (clicked.equals(photos.get(index))) {
                            break;
                        }
                        index++;
                    }
                    intent.putExtra("index", index);
                    startActivity(intent);
                }
            }
        });

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox switches the map between satellite and normal display.
                setCheckedState(isChecked);
            }
        });

        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapHolder.openNavigation(MapActivity.this, location);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // A grid with one span laid out horizontally gives a single scrolling row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new ClickableAdapter(this, 301);
        recyclerView.setAdapter(adapter);

        holeMarkerView = (ImageView) findViewById(R.id.iv_holemarker);
        photoLayout = (ViewGroup) findViewById(R.id.layout_photo);
    }

    void bindListeners() {
        adapter.setItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClicked(View view, Object clicked, int position) {
                // Unchecks the previously selected item, checks the tapped one and refreshes both
                // positions so only one item shows as checked.
                if (selectedIndex != -1) {
                    Checkable checkable = (Checkable) adapter.getItem(selectedIndex);
                    checkable.setChecked(false);
                }
                Checkable checkable = (Checkable) clicked;
                if (checkable != null) {
                    checkable.setChecked(true);
                }
                adapter.notifyItemChanged(selectedIndex);
                adapter.notifyItemChanged(position);
                selectedIndex = position;
                if (clicked instanceof SpotPhoto) { // 照片
                    // Stick at 0,0: the selected photo goes into the overlay panel instead of onto
                    // the map.
                    if (stick != null && FormatUtil.parseDouble(stick.getStLat()) == 0 && FormatUtil.parseDouble(stick.getStLng()) == 0) {
                        // 地点不确定，显示marker
                        holeMarkerView.setImageResource(R.drawable.unknown_whole);
                        holeMarkerView.setVisibility(View.VISIBLE);
                        photoLayout.setVisibility(View.VISIBLE);
                        addPhotoMarker((SpotPhoto) clicked, true);
                    } else {
                        holeMarkerView.setImageBitmap(null);
                        holeMarkerView.setVisibility(View.GONE);
                        photoLayout.setVisibility(View.GONE);
                        // Clearing removes all markers and the circle, so the circle is added
                        // again, every photo is plotted as a small point, and the selected photo
                        // is drawn on top as a large marker.
                        mapView.clearMap();
                        mapView.addCircle(overlay);
                        addPoints(stick.getNote().getPhotos());
                        addPhotoMarker((SpotPhoto) clicked, true);
                    }
                } else if (clicked instanceof SpotDetail) { // 下方的签贴标签
                    // Stick entries are drawn here only for a spot at unknown coordinates, where
                    // they appear in the overlay panel.
                    if (spot != null && spot.getLatitude() == 0 && spot.getLongitude() == 0) {
                        holeMarkerView.setImageResource(R.drawable.unknown_whole);
                        holeMarkerView.setVisibility(View.VISIBLE);
                        photoLayout.setVisibility(View.VISIBLE);
                        addStickMarker((SpotDetail) clicked);
                    }
                }
            }
        });

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int loginType = AppPreferences.getLoginType(v.getContext());
                // Login type 1 is sent to the account-binding dialog instead of changing
                // favourites.
                if (loginType == 1) {
                    new BindAccountDlg(v.getContext()).show();
                } else {
                    // Disabled until the reply (case 27 or 28) or the failure callback enables it
                    // again, so repeated taps cannot send duplicate requests.
                    favButton.setEnabled(false);
                    // 判断数据库中是否已经存在本地址，存在进行删除操作，反之进行保存操作
                    AddressDao addressDao = new AddressDao(app.getDatabase());
                    // The local address table decides the action: a stored row with a positive
                    // address-book id means delete (27), anything else means add (28).
                    SpotItem2 addr = addressDao.findByLocation(MapActivity.this, spot.getLatitude(), spot.getLongitude());
                    if (addr != null && addr.getAbId() > 0) { // 已经存在
                        DeleteAddressRequest request = new DeleteAddressRequest();
                        request.setAddressBookId(addr.getAbId());
                        RequestHelper.getRequest(27, request, MapActivity.this);
                    } else {
                        AddressBookAddRequest request = new AddressBookAddRequest();
                        request.setLocation(spot);
                        RequestHelper.getRequest(28, request, MapActivity.this);
                    }
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share dialog is built only after the supplemental data fetch calls back,
                // since it lists friends from the local database.
                DataSync.fetchSupplementalData(app, new Runnable() {
                    @Override
                    public void run() {
                        final Context context = MapActivity.this;
                        LinearLayout linearLayout = new LinearLayout(context);
                        View view = LayoutInflater.from(context).inflate(R.layout.dlg_shareaddress, linearLayout, false);
                        TextView textView = (TextView) view.findViewById(R.id.xlandmark);
                        textView.setText(spot.getLandmark());
                        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
                        LinearLayoutManager manager = new LinearLayoutManager(context);
                        manager.setOrientation(LinearLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(manager);
                        FriendDao dao = new FriendDao(app.getDatabase());
                        List<User> list = dao.findBySyncStatus(context, 1, 1);
                        // Friends are sorted by the pinyin initial of their display name;
                        // appending "" turns each initial into a String so they compare as text,
                        // and Collections.sort is stable, so friends with the same initial keep
                        // their stored order.
                        Collections.sort(list, new Comparator() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                User user1 = (User) lhs;
                                User user2 = (User) rhs;
                                return (PinyinInitials.pinyinInitial(user1.getDisplayName()) + "")
                                        .compareTo((PinyinInitials.pinyinInitial(user2.getDisplayName()) + ""));
                            }
                        });
                        final MemberAdapter memberAdapter = new MemberAdapter(context);
                        memberAdapter.setSelectable(true);
                        memberAdapter.setItems(list);
                        recyclerView.setAdapter(memberAdapter);

                        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Builds a comma-separated id list and then drops the trailing
                                // comma; for example, checked ids 7 and 12 give "7,12," then
                                // "7,12", which is sent as "(7,12)".
                                String urids = "";
                                List<User> list = memberAdapter.getCheckedItems();
                                for (int idx = 0; idx < list.size(); idx++) {
                                    urids += list.get(idx).getUrid() + ",";
                                }
                                // Nothing checked leaves the string empty, so a toast is shown and
                                // no request is sent.
                                if (urids.isEmpty()) {
                                    HandlerRegistry.showToast(context, getString(R.string.error_empty_guser));
                                } else {
                                    urids = urids.substring(0, urids.length() - 1);
                                    AddressBookShareRequest request = new AddressBookShareRequest();
                                    request.setLocation(spot);
                                    request.setToUrids("(" + urids + ")");
                                    RequestHelper.postRequest(29, request, MapActivity.this);
                                }
                            }
                        };
                        builder.setPositiveButton(getString(R.string.confirm), clickListener);
                        // A null listener makes Cancel simply dismiss the dialog.
                        builder.setNegativeButton(getString(R.string.cancel), null);
                        AlertDialog dialog = builder.create();
                        // The content view is set on the created dialog before it is shown.
                        dialog.setView(view);
                        dialog.show();
                    }
                });
            }
        });
    }

    private void setCheckedState(boolean checked) {
        mapView.setSatelliteMode(checked);
    }

    /**
     * Label reflects whether the spot's coordinates have a stored address-book entry with a
     * positive id.
     */
    void refreshFavButton() {
        AddressDao addressDao = new AddressDao(app.getDatabase());
        SpotItem2 addr = addressDao.findByLocation(this, spot.getLatitude(), spot.getLongitude());
        if (addr != null && addr.getAbId() > 0) {
            favButton.setText(getString(R.string.unfav_spot));
        } else {
            favButton.setText(getString(R.string.fav_spot));
        }
    }

    /**
     * Stick entries become photo markers, photos become small points, any other element is
     * skipped, and a null list draws nothing.
     */
    void addPoints(ArrayList<?> list) {
        if (list != null) {
            for (Object obj : list) {
                if (obj instanceof SpotDetail) {
                    addStickMarker((SpotDetail) obj);
                } else if (obj instanceof SpotPhoto) {
                    addPhotoMarker((SpotPhoto) obj, false);
                }
            }
        }
    }

    void addStickMarker(SpotDetail spt) {
        LatLng2 loc = new LatLng2(FormatUtil.parseDouble(spt.getStLat()), FormatUtil.parseDouble(spt.getStLng()));
        // The marker image comes from the thumbnail URL that RemoteServer resolves from the
        // entry's label2.
        addMarkerWithPhoto(loc, RemoteServer.getInstance().resolveThumbUrl(spt.getLabel2()), spt);
    }

    void addPhotoMarker(SpotPhoto spt, boolean bigphoto) {
        LatLng2 loc = new LatLng2(spt.getLatitude(), spt.getLongitude());
        // 针对不明地址的特别处理
        if (stick != null && spt.getLatitude() == 0 && spt.getLongitude() == 0) {
            loc = new LatLng2(FormatUtil.parseDouble(stick.getStLat()), FormatUtil.parseDouble(stick.getStLng()));
        }
        if (bigphoto) {
            addMarkerWithPhoto(loc, RemoteServer.getInstance().resolveThumbUrl(spt.getLabel2()), spt);
        } else {
            addPointMarker(loc);
        }
    }

    void addPointMarker(LatLng2 loc) {
        mapView.addMarkerLayout(loc, R.layout.item_point);
    }

    void addMarkerWithPhoto(final LatLng2 loc, String url, final Object spt) {
        // 针对不明地址的特别处理
        try {
            // A 0,0 point cannot be placed on the map, so its image is loaded into the overlay
            // panel instead.
            if (loc.latitude == 0 && loc.longitude == 0) {
                ImageView imageView = (ImageView) photoLayout.findViewById(R.id.imageview);
                ImageLoader.getInstance().displayImage(url, imageView);
            } else {
                final View view = LayoutInflater.from(MapActivity.this).inflate(R.layout.item_photo_map, null, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
                // The marker is added only once the image has loaded, so it appears with its
                // picture; a failed or cancelled load adds no marker.
                ImageLoader.getInstance().displayImage(url, imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String url, View loadedView, Bitmap bitmap) {
                        // This local overlay hides the field; the data attached here is what the
                        // map click listener later receives.
                        Object overlay = mapView.addMarkerView(loc, view);
                        MapHolder.setMarkerData(overlay, spt);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * Makes the strip visible and replaces its items; when the list is non-empty, the first item
     * goes to the adapter's onItemClicked at position 0 with a null view.
     */
    public void showPhotos(ArrayList<?> list) {
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setItems(list);
        if (adapter.getItemCount() > 0) {
            adapter.onItemClicked(null, adapter.getItem(0), 0);
        }
    }

    @Override
    public void onItemEvent(int method) {
    }

    @Override
    public void onItemEvent(int method, Object jsonObj, Object requestObj) {
        switch (method) {
            case 26:
                NoteList list = (NoteList) jsonObj;
                if (!list.hasError()) {
                    spotResponse = list;
                    // Repeats the onCreate check now that notes are known, without that branch's
                    // out-of-memory guard.
                    if (spot != null && spot.getLatitude() == 0 && spot.getLongitude() == 0 && spotResponse != null) {
                        // 添加照片marker
                        holeMarkerView.setImageResource(R.drawable.unknown_whole);
                        holeMarkerView.setVisibility(View.VISIBLE);
                        showPhotos(spotResponse.getNotes());
                    } else {
                        addPoints(list.getNotes());
                    }
                }
                break;
            case 27: {
                favButton.setEnabled(true);
                if (!((JsonModel) jsonObj).hasError()) {
                    // 删除本地地址
                    AddressDao addrDao = new AddressDao(app.getDatabase());
                    // Removing the local row keeps refreshFavButton and the next tap consistent
                    // with the server.
                    addrDao.deleteByLocation(this, spot.getLatitude(), spot.getLongitude());
                    HandlerRegistry.showToast(MapActivity.this, getString(R.string.str_optsuccess));
                    favButton.setText(getString(R.string.fav_spot));
                } else {
                    HandlerRegistry.showToast(MapActivity.this, getString(R.string.str_opterror));
                }
                break;
            }
            case 28: { // 收藏该地址
                favButton.setEnabled(true);
                SpotItem2 newaddr = (SpotItem2) jsonObj;
                if (!newaddr.hasError()) {
                    // Copies the request's location into the reply so the stored row can be found
                    // again by coordinates.
                    newaddr.copyLocationFrom(((AddressBookAddRequest) requestObj).getLocation());
                    // 更新本地地址
                    AddressDao addrDao = new AddressDao(app.getDatabase());
                    addrDao.insertAddress(this, newaddr);

                    HandlerRegistry.showToast(MapActivity.this, getString(R.string.sav_addrok));
                    favButton.setText(getString(R.string.unfav_spot));
                } else if (2 == newaddr.getStatus()) {
                    favButton.setText(getString(R.string.unfav_spot));
                    HandlerRegistry.showToast(MapActivity.this, getString(R.string.sav_addrok));
                } else if (1 == newaddr.getStatus()) {
                    HandlerRegistry.showToast(MapActivity.this, getString(R.string.sav_addrfail2));
                } else {
                    HandlerRegistry.showToast(MapActivity.this, getString(R.string.sav_addrfail));
                }
                break;
            }
            case 29:
                if (!((JsonModel) jsonObj).hasError()) {
                    HandlerRegistry.showToast(MapActivity.this, getString(R.string.share_addrok));
                } else {
                    HandlerRegistry.showToast(MapActivity.this, getString(R.string.share_addrfail));
                }
                break;
        }
    }

    @Override
    public void onItemEvent(int method, Object obj) {
        // Failure for requests 27 or 28 re-enables the favourite button; every failure shows the
        // network error toast.
        if (method == 27 || method == 28) {
            favButton.setEnabled(true);
        }
        HandlerRegistry.showToast(MapActivity.this, getString(R.string.neterror));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map, detaches the adapter, drops the overlay bitmap and empties the photo
        // panel.
        mapView.recycle();
        recyclerView.setAdapter(null);
        holeMarkerView.setImageBitmap(null);
        photoLayout.removeAllViews();
    }
}
