/*
 * Builds a card-entry form inside a given LinearLayout, choosing one of three inflated layouts by
 * the model's form_type, then collects what the user entered into a submission map. initCardForm
 * must run first: it stores the activity, model and scan listener that every later method reads,
 * and it sets customView, which every findViewById lookup goes through. A single/multi radio sets
 * isSingle, and upImage and the getForm methods read it to choose between the single fields and
 * the multi-line box or image grid. Uploaded image URLs wait in waitUpImg (single) or imageModels
 * (multi) until getCommitHm reads them. setQRKH and setQRKM write text into the kh and km fields
 * from outside.
 */
package com.example.jhuishou.tools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.jhuishou.R;
import com.example.jhuishou.adapter.ImageAdapter;
import com.example.jhuishou.interfaces.startQrListener;
import com.example.jhuishou.kf.PermissionUtil;
import com.example.jhuishou.model.ImageModel;
import com.example.jhuishou.model.json.CardValueCheckModel;
import com.example.jhuishou.model.json.UpImgResponseModel;
import com.example.jhuishou.net.NetWorkManager;
import com.example.jhuishou.net.Response;
import com.example.jhuishou.view.EditTextWithScrollView;
import com.example.jhuishou.view.SpaceItemDecoration;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnExternalPreviewEventListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.PictureFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Keeps the state of the form built by the most recent initCardForm call; each builder overwrites
 * customView and the field and image references it uses.
 */
public class CardValueManager {

    private View customView = null;
    /**
     * Only the radio listeners of the text and image layouts change this. The kh-plus-image layout
     * adds no radio, so it keeps whatever value is already here.
     */
    private boolean isSingle = true;
    startQrListener startQrListener;
    private String digitsNumber = "0123456789";
    private String digitsChar = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private String digitsBlend = digitsNumber + digitsChar;
    /**
     * Index 0 of keyListenerArr uses this set. Index 0 matches the empty-string entry of matchArr,
     * so an empty match type gets letters, digits and these symbols.
     */
    private String digitsNoCn = digitsBlend + "\\,~!@#$%^&*(){}[]:;<.>/?_-|=+";
    /**
     * Positions line up with keyListenerArr: "" maps to 0, "number" to 1, "char" to 2 and "blend"
     * to 3. Any other match type gives indexOf -1.
     */
    private ArrayList<String> matchArr = new ArrayList<>(Arrays.asList("", "number", "char", "blend"));
    /**
     * Each set has "\n" appended so the multi-line box still accepts line breaks between entries
     * while other characters are filtered.
     */
    private ArrayList<KeyListener> keyListenerArr = new ArrayList<>(Arrays.asList(
            DigitsKeyListener.getInstance(digitsNoCn+"\n"),
            DigitsKeyListener.getInstance(digitsNumber+"\n"),
            DigitsKeyListener.getInstance(digitsChar+"\n"),
            DigitsKeyListener.getInstance(digitsBlend+"\n")
    ));

    EditText custom_card_km;
    EditText custom_card_kh;
    EditTextWithScrollView custom_card_input;
    EditTextWithScrollView custom_card_mul_input;
    /**
     * initKh, initKm and initMulEdit create these watchers, each built with a length string from
     * the model and the field it is for.
     */
    NormalTextWatcher normalTextWatcher;
    SingleTextWatcher singleTextWatcher;
    MulTextWatcher textWatcherMul;
    SingleKHKMTextWatcher singleKHTextWatcher;
    SingleKHKMTextWatcher singleKMTextWatcher;
    //多品类型图片存储集合
    List<ImageModel> imageModels;
    ImageView card_value_single_img;
    //单品图片临时存储地址，多品为imageModels
    String waitUpImg;
    //单品图片本地选择结果
    ArrayList<LocalMedia> waitUpImgModel;
    //多品列表
    RecyclerView card_value_mul_list;
    ImageAdapter imageAdapter;
    Activity activity;
    /**
     * Replaced on every showChooseImagePop call. The close and cancel lambdas read this field when
     * clicked, so they dismiss the most recent popup.
     */
    PopupWindow pop_bottom;
    private CardValueCheckModel model;


    /**
     * ll is cleared before any view is added, so calling this again replaces the previous form.
     * Types 1, 2, 3 and 5 share the text layout, 4 and 6 share the image layout, and 7 uses the
     * kh-plus-image layout.
     */
    public void initCardForm(Activity activity, CardValueCheckModel model, LinearLayout ll, startQrListener startQrListener) {
        this.activity = activity;
        this.model = model;
        this.startQrListener = startQrListener;
        ll.removeAllViews();
        // An empty form_type adds nothing to ll after it has been cleared.
        if (!TextUtils.isEmpty(model.getForm_type())) {
            switch (model.getForm_type()) {
                case "1":
                case "2":
                case "3":
                case "5":
                    customView = getSimpleTxtView();
                    break;
                case "4":
                case "6":
                    customView = getSimpleImgView();
                    break;
                case "7":
                    customView = getTvAndImgSingleView();
                    break;
            }
            ll.addView(customView);
        }

    }

    /**
     * Depends on customView already holding the inflated layout, so builders call it only after
     * View.inflate.
     */
    private void initBasicInfo() {
        TextView tv_desc = customView.findViewById(R.id.desc_tv);
        tv_desc.setText(model.getDesc());
    }

    /**
     * The text layout starts with both single fields shown. Type 1 keeps both, and types 2 and 3
     * hide one field plus the divider between them. Type 5 hides both and shows the free-text box.
     */
    private void initEditLoad() {
        //按表单类型隐藏单品输入项
        switch (model.getForm_type()) {
            case "2":
                customView.findViewById(R.id.card_pwd_ll).setVisibility(View.GONE);
                customView.findViewById(R.id.card_value_divider_img).setVisibility(View.GONE);
                break;
            case "3":
                customView.findViewById(R.id.card_no_ll).setVisibility(View.GONE);
                customView.findViewById(R.id.card_value_divider_img).setVisibility(View.GONE);
                break;
            case "5":
                customView.findViewById(R.id.card_no_ll).setVisibility(View.GONE);
                customView.findViewById(R.id.card_pwd_ll).setVisibility(View.GONE);
                customView.findViewById(R.id.card_value_divider_img).setVisibility(View.GONE);
                customView.findViewById(R.id.custom_card_input).setVisibility(View.VISIBLE);
                // This reference is only set for type 5, and getForm5 reads it.
                custom_card_input = customView.findViewById(R.id.custom_card_input);
                break;
        }
    }

    /**
     * Puts the QR icon at the right edge of the field and treats an ACTION_UP touch over that icon
     * as a scan request. The listener returns false, so the field still handles the touch normally
     * for focus and cursor placement.
     */
    private void initQR(EditText edit, String type) {
        Drawable qrDrawable = activity.getDrawable(R.mipmap.icon_qr);
        qrDrawable.setBounds(0, 0, qrDrawable.getMinimumWidth(), qrDrawable.getMinimumHeight());
        edit.setCompoundDrawablePadding(DimensionConvert.dip2px(activity, 15));
        edit.setCompoundDrawables(null, null, qrDrawable, null);
        edit.setOnTouchListener((v, event) -> {
            Drawable drawable = edit.getCompoundDrawables()[2];
            if (drawable == null) return false;
            if (event.getAction() != MotionEvent.ACTION_UP) return false;
            // Hit test against the icon area. Example: width 600, right padding 20 and icon width
            // 48 give 600 − 20 − 48 = 532, so only touches with x greater than 532 start a scan.
            if (event.getX() > edit.getWidth() - edit.getPaddingRight() - drawable.getIntrinsicWidth()) {
                //如有扫码，点击区域扫码按钮
                XXPermissions.with(activity)
                        .permission(Manifest.permission.CAMERA)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // The scan starts only when every requested permission is granted.
                                // The type string ("kh" or "km") is passed on so the listener can
                                // tell the two fields apart.
                                if (all) {
                                    startQrListener.startQr(type);
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // never is true when the permission is permanently denied. The
                                // library then opens the app's permission settings, because
                                // another request would not show a prompt.
                                if (never) {
                                    XXPermissions.startPermissionActivity(activity, permissions);
                                }
                            }
                        });
            }
            return false;
        });
    }

    /**
     * Puts the text in the kh field and moves the cursor to its end. initKh must have run first,
     * which happens for form types 1, 2, 3, 5 and 7.
     */
    public void setQRKH(String content){
        custom_card_kh.setText(content);
        custom_card_kh.setSelection(custom_card_kh.getText().length());
    }
    /**
     * Same as setQRKH for the km field, which only the text layout (types 1, 2, 3 and 5) sets up.
     */
    public void setQRKM(String content){
        custom_card_km.setText(content);
        custom_card_km.setSelection(custom_card_km.getText().length());
    }

    /**
     * Adds the QR icon only when is_scan_k is "1". The listener is chosen by no_match_type:
     * "number" switches to a numeric input type, while "char" and "blend" limit keys to those
     * sets, without "\n" because this field holds one line. Any other value keeps the layout's
     * default input.
     */
    private void initKh() {
        custom_card_kh = customView.findViewById(R.id.custom_card_kh);
        if ("1".equals(model.getIs_scan_k())) {
            initQR(custom_card_kh, "kh");
        }
        singleKHTextWatcher = new SingleKHKMTextWatcher(model.getNo_match_max(), custom_card_kh);
        switch (model.getNo_match_type()) {
            case "number":
                custom_card_kh.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "char":
                custom_card_kh.setKeyListener(DigitsKeyListener.getInstance(digitsChar));
                break;
            case "blend":
                custom_card_kh.setKeyListener(DigitsKeyListener.getInstance(digitsBlend));
                break;
        }
    }

    /**
     * Mirror of initKh for the km field, driven by is_scan_p and the pass_match_* settings.
     */
    private void initKm() {
        custom_card_km = customView.findViewById(R.id.custom_card_km);
        if ("1".equals(model.getIs_scan_p())) {
            initQR(custom_card_km, "km");
        }
        singleKMTextWatcher = new SingleKHKMTextWatcher(model.getPass_match_max(), custom_card_km);
        switch (model.getPass_match_type()) {
            case "number":
                custom_card_km.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "char":
                custom_card_km.setKeyListener(DigitsKeyListener.getInstance(digitsChar));
                break;
            case "blend":
                custom_card_km.setKeyListener(DigitsKeyListener.getInstance(digitsBlend));
                break;
        }
    }

    private void initEditFormat() {
        initKh();
        initKm();
    }


    /**
     * 简单模式1 2 3 5
     *
     * @return
     */
    private View getSimpleTxtView() {//1=卡号+卡密，2=卡号，3=卡密，5=自定义
        // customView must be set by the inflate before the init calls, because each of them looks
        // up views through it. Choosing single shows only the single section. Choosing the other
        // option shows both multi sections and hides the single one.
        customView = View.inflate(activity, R.layout.layout_custom_card_1, null);
        initBasicInfo();
        initEditLoad();
        initEditFormat();
        RadioGroup radioGroup = customView.findViewById(R.id.rg_card);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbtn_card_single) {
                isSingle = true;
                customView.findViewById(R.id.card_single_ll).setVisibility(View.VISIBLE);
                customView.findViewById(R.id.card_mul_ll).setVisibility(View.GONE);
                customView.findViewById(R.id.card_mul_ex_ll).setVisibility(View.GONE);
            } else {
                isSingle = false;
                customView.findViewById(R.id.card_mul_ll).setVisibility(View.VISIBLE);
                customView.findViewById(R.id.card_mul_ex_ll).setVisibility(View.VISIBLE);
                customView.findViewById(R.id.card_single_ll).setVisibility(View.GONE);
            }
        });
        initMulEdit();
        return customView;
    }


    /**
     * 图片模式4 6
     *
     * @return
     */
    private View getSimpleImgView() {
        // The image layout has no description or text fields, so only the radio, the single image
        // slot and the multi-image grid are wired.
        customView = View.inflate(activity, R.layout.layout_custom_card_2, null);
        RadioGroup radioGroup = customView.findViewById(R.id.rg_card);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbtn_card_single) {
                isSingle = true;
                customView.findViewById(R.id.card_single_ll).setVisibility(View.VISIBLE);
                customView.findViewById(R.id.card_mul_ll).setVisibility(View.GONE);
            } else {
                isSingle = false;
                customView.findViewById(R.id.card_mul_ll).setVisibility(View.VISIBLE);
                customView.findViewById(R.id.card_single_ll).setVisibility(View.GONE);
            }
        });
        //单品
        card_value_single_img = customView.findViewById(R.id.card_value_single_img);
        // With no uploaded image the tap opens the picker. Once an image exists, the tap previews
        // the local media kept from that upload.
        card_value_single_img.setOnClickListener(v -> {//单品类型图片点击
            if (TextUtils.isEmpty(waitUpImg)) {
                addImage();
            } else {
                preview(waitUpImgModel);
            }
        });
        // A long press does something only when an image exists. After confirmation the
        // placeholder comes back and waitUpImg is cleared, so getForm4_6 returns null until a new
        // upload. It returns false, so the long press is not consumed.
        card_value_single_img.setOnLongClickListener(v -> {
            if (!TextUtils.isEmpty(waitUpImg)) {
                DialogManager.getInstance().showDeleteImgDialog(new DialogManager.DialogClickListener() {
                    @Override
                    public void rightClickListener() {
                        Glide.with(activity).load(R.mipmap.adding).apply(WorkManager.getInstance().getGlideOpt()).into(card_value_single_img);
                        waitUpImg = null;
                    }
                });
            }
            return false;
        });
        card_value_mul_list = customView.findViewById(R.id.card_value_mul_list);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        card_value_mul_list.setLayoutManager(layoutManager);
        card_value_mul_list.addItemDecoration(new SpaceItemDecoration(DimensionConvert.dip2px(activity, 6), 3));
        // The list starts with one imgType 0 entry, which the adapter uses as the add button.
        // Uploaded images are appended after it with imgType 1.
        imageModels = new ArrayList<>();
        ImageModel addModel = new ImageModel();
        addModel.setImgType(0);
        imageModels.add(addModel);
        imageAdapter = new ImageAdapter(imageModels, (position, imageModel) -> {
            // The size check counts the add button. Example: the add button plus 10 images gives
            // size 11, which shows the toast, while 9 images (size 10) still allow one more, so
            // the grid holds at most 10 images.
            if (imageModel.getImgType() == 0) {
                //添加，列表首项为添加按钮
                if (imageModels.size() > 10) {
                    Toast.makeText(activity, "一次最多只能上传10张图片", Toast.LENGTH_LONG).show();
                } else {
                    addImage();
                }
            } else {
                //预览
                ArrayList<LocalMedia> lmsList=new ArrayList<>();
                // Skips the add button and joins every image's LocalMedia list in grid order. The
                // preview always opens at the first image, whichever one was tapped.
                for(ImageModel model:imageModels){
                    if(model.getImgType()!=0){
                        lmsList.addAll(model.getResult());
                    }
                }
                preview(lmsList);
            }
        }, (position, imageModel) -> {//删除
            // The add button cannot be deleted. position is the index in imageModels, where the
            // add button is index 0, so removing by position deletes the tapped image.
            if (imageModel.getImgType() != 0) {
                DialogManager.getInstance().showDeleteImgDialog(new DialogManager.DialogClickListener() {
                    @Override
                    public void rightClickListener() {
                        imageModels.remove(position);
                        imageAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        card_value_mul_list.setAdapter(imageAdapter);
        // Cleared so a single image left over from a previous form is not submitted with this one.
        waitUpImg = null;
        return customView;
    }

    /**
     * 图片模式7
     *
     * @return
     */
    private View getTvAndImgSingleView() {
        // The kh-plus-image layout sets up only the kh field and one image slot. Its click and
        // long-press handlers match the image layout's single slot, and it has no radio, grid or
        // km field, so imageModels is not set here.
        customView = View.inflate(activity, R.layout.layout_custom_card_3, null);
        initBasicInfo();
        initKh();
        card_value_single_img = customView.findViewById(R.id.card_value_single_img);
        card_value_single_img.setOnClickListener(v -> {//单品类型图片点击
            if (TextUtils.isEmpty(waitUpImg)) {
                addImage();
            } else {
                preview(waitUpImgModel);
            }
        });
        card_value_single_img.setOnLongClickListener(v -> {
            if (!TextUtils.isEmpty(waitUpImg)) {
                DialogManager.getInstance().showDeleteImgDialog(new DialogManager.DialogClickListener() {
                    @Override
                    public void rightClickListener() {
                        Glide.with(activity).load(R.mipmap.adding).apply(WorkManager.getInstance().getGlideOpt()).into(card_value_single_img);
                        waitUpImg = null;
                    }
                });
            }
            return false;
        });

        return customView;
    }

    /**
     * Opens the picker library's preview from index 0. Long-press download returns false and the
     * delete callback does nothing, so the list passed in is never changed.
     */
    private void preview(ArrayList<LocalMedia> lmsList) {
        PictureSelector.create(activity)
                .openPreview()
                .setImageEngine(GlideEngine.createGlideEngine())
                .setExternalPreviewEventListener(new OnExternalPreviewEventListener() {
                    @Override
                    public boolean onLongPressDownload(android.content.Context context, LocalMedia media) {
                        return false;
                    }

                    @Override
                    public void onPreviewDelete(int position) {

                    }
                })
                .startActivityPreview(0, false, lmsList);
    }


    private void addImage() {
        showChooseImagePop();
    }

    private void showChooseImagePop() {
        // Builds a new full-screen bottom sheet each time. The camera button takes a photo, and
        // the photo button picks one image from the gallery. Both hand the result to upImage.
        View upImgView = LayoutInflater.from(activity).inflate(R.layout.pop_bottom_choose, null, false);
        upImgView.findViewById(R.id.pop_close_tv).setOnClickListener(v -> pop_bottom.dismiss());
        upImgView.findViewById(R.id.cancel_btn).setOnClickListener(v -> pop_bottom.dismiss());
        upImgView.findViewById(R.id.camera_btn).setOnClickListener(v -> {
            // The camera path checks READ_EXTERNAL_STORAGE. If it is missing, the code only
            // requests it, and the user must tap the camera button again after granting it.
            if (PermissionUtil.isPermissionValid(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                PictureSelector.create(activity)
                        .openCamera(SelectMimeType.ofImage())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                ArrayList<LocalMedia> cameraResult = new ArrayList<>();
                                // Only the first captured item is used. A content-scheme path is
                                // resolved to a file path before upload, because upImage builds a
                                // File from the item's real path.
                                LocalMedia media = result.get(0);
                                if (PictureMimeType.isContent(media.getPath())) {
                                    media.setPath(PictureFileUtils.getPath(activity, Uri.parse(media.getPath())));
                                }
                                cameraResult.add(media);
                                upImage(cameraResult);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            } else {
                PermissionUtil.requestPermissions(activity, 259, Manifest.permission.READ_EXTERNAL_STORAGE);
            }


        });
        upImgView.findViewById(R.id.photo_btn).setOnClickListener(v -> {
            // Single-select mode with direct return hands back exactly the tapped image, with no
            // confirmation step.
            PictureSelector.create(activity)
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .isPageStrategy(true)
                    .isDisplayCamera(false)
                    .isMaxSelectEnabledMask(true)
                    .setSelectionMode(SelectModeConfig.SINGLE)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .isDirectReturnSingle(true)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            upImage(result);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        });
        // The window fills the screen. A background drawable is set so that outside touches can
        // dismiss it, together with setOutsideTouchable.
        pop_bottom = new PopupWindow(upImgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pop_bottom.setBackgroundDrawable(new BitmapDrawable());
        pop_bottom.setOutsideTouchable(true);
        pop_bottom.setTouchable(true);
        pop_bottom.setAnimationStyle(R.style.bottom_anim);
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_card, null);
        pop_bottom.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Does nothing for an empty list. Otherwise it sends the first item as a multipart request
     * with three parts, fixed jhs and type values plus the file bytes, and shows a loading dialog.
     * Both the response and the failure path dismiss that dialog.
     */
    final void upImage(ArrayList<LocalMedia> result) {
        if (result.size() > 0) {
            File imgFile = new File(result.get(0).getRealPath());
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);
            MultipartBody.Part jhsPart = MultipartBody.Part.createFormData("jhs", "ajaxfile");
            MultipartBody.Part typePart = MultipartBody.Part.createFormData("type", "cardorder");
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", imgFile.getName(), body);
            DialogManager.getInstance().showLoading();
            NetWorkManager.getRequest().upLoadImg(jhsPart, typePart, filePart).enqueue(new Callback<Response<UpImgResponseModel>>() {
                @Override
                public void onResponse(Call<Response<UpImgResponseModel>> call, retrofit2.Response<Response<UpImgResponseModel>> response) {
                    if ("200".equals(response.body().getCode())) {
                        // isSingle is read when the response arrives, not when the upload started,
                        // so switching mode during an upload sends the URL to the other branch.
                        if (isSingle) { //单品

                            // Keeps the server URL for submission and the local media for preview,
                            // then loads the URL into the single image view in place of the
                            // placeholder.
                            waitUpImg = response.body().getFind().getImage();
                            waitUpImgModel = result;
                            Glide.with(activity).load(waitUpImg).apply(WorkManager.getInstance().getGlideOpt()).into(card_value_single_img);
                        } else {
                            // Appends after the add button and any earlier images, so grid order
                            // is upload order.
                            ImageModel model = new ImageModel();
                            model.setImgType(1);
                            model.setImgUrl(response.body().getFind().getImage());
                            model.setResult(result);
                            imageModels.add(model);
                            imageAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // On any code other than "200", the server's msg is shown and nothing is
                        // stored.
                        Toast.makeText(activity, response.body().getMsg(), Toast.LENGTH_LONG).show();
                    }
                    DialogManager.getInstance().dismissLoading(activity);
                }

                @Override
                public void onFailure(Call<Response<UpImgResponseModel>> call, Throwable t) {
                    DialogManager.getInstance().dismissLoading(activity);
                    Toast.makeText(activity, "网络请求失败", Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * 非单品输入框加载
     */
    private void initMulEdit() {
        // Sets key filtering and a text watcher on the multi-line box by form type. khType and
        // kmType are positions in matchArr, or −1 for values not listed there.
        custom_card_mul_input = customView.findViewById(R.id.custom_card_mul_input);
        String kh_type = model.getNo_match_type();
        String km_type = model.getPass_match_type();
        int khType = matchArr.indexOf(kh_type);
        int kmType = matchArr.indexOf(km_type);
        // Stops lines from wrapping, so each entry stays on one visual line.
        custom_card_mul_input.setHorizontallyScrolling(true);
        switch (model.getForm_type()) {
            case "1":
                //卡号密码类型
                if (TextUtils.isEmpty(model.getNo_match_max()) || TextUtils.isEmpty(model.getPass_match_max())) {
                    //未配置长度限制，无需格式化输入
                    normalTextWatcher = new NormalTextWatcher(custom_card_mul_input);
                } else {
                    //如果类型均有效且相同，则使用相同的键盘，如果不同则使用混合键盘，其他情况不设置键盘
                    if (khType > 0&&kmType>0) {
                        // Used only when both max lengths are set and both types are named ones
                        // (index > 0). Example: "number" and "char" give 1 and 2, which differ, so
                        // the blend listener (3) is used. If either type is "" or unlisted,
                        // neither a listener nor MulTextWatcher is set.
                        if(khType==kmType){
                            custom_card_mul_input.setKeyListener(keyListenerArr.get(khType));
                        }else{
                            custom_card_mul_input.setKeyListener(keyListenerArr.get(matchArr.indexOf("blend")));
                        }
                        //按卡号、卡密长度格式化输入
                        textWatcherMul = new MulTextWatcher(model.getNo_match_max(), model.getPass_match_max(), custom_card_mul_input);
                    }
                }

                break;
            case "2":
                //卡号根据卡号规范加载输入框
                singleTextWatcher = new SingleTextWatcher(model.getNo_match_max(), custom_card_mul_input);
                // An empty no_match_type gives index 0, which allows the digitsNoCn set plus
                // newline.
                custom_card_mul_input.setKeyListener(keyListenerArr.get(khType));
                break;
            case "3":
                //卡密根据 pass_match_max 加载
                singleTextWatcher = new SingleTextWatcher(model.getPass_match_max(), custom_card_mul_input);
                custom_card_mul_input.setKeyListener(keyListenerArr.get(kmType));
                break;
            case "5":
                //无输入规范
                singleTextWatcher = new SingleTextWatcher("", custom_card_mul_input);
                break;
        }
        customView.findViewById(R.id.card_format_input).setOnClickListener(v -> {
            formatMulInput();
        });
    }

    /**
     * CardFormatTools splits the box's text into entries using the form type's length settings
     * (both for type 1, one for types 2 and 3, none for type 5). The entries are joined with "\n"
     * with no trailing newline. Example: ["a","b","c"] becomes "a\nb\nc" with the cursor at
     * position 5. The label then shows the entry count and the model's card_value.
     */
    public void formatMulInput() {
        ArrayList<String> formatMul = new ArrayList<>();
        switch (model.getForm_type()) {
            case "1":
                formatMul.addAll(CardFormatTools.formatMulFormSubmit(custom_card_mul_input.getText().toString(), model.getNo_match_max(), model.getPass_match_max()));
                break;
            case "2":
                formatMul.addAll(CardFormatTools.formatSingleFormSubmit(custom_card_mul_input.getText().toString(), model.getNo_match_max()));
                break;
            case "3":
                formatMul.addAll(CardFormatTools.formatSingleFormSubmit(custom_card_mul_input.getText().toString(), model.getPass_match_max()));
                break;
            case "5":
                formatMul.addAll(CardFormatTools.formatSingleFormSubmit(custom_card_mul_input.getText().toString(), ""));
                break;
        }
        String formatResult = "";
        for (int i = 0; i < formatMul.size(); i++) {
            formatResult += formatMul.get(i);
            if (i < formatMul.size() - 1) {
                formatResult += "\n";
            }
        }
        custom_card_mul_input.setText(formatResult);
        custom_card_mul_input.setSelection(formatResult.length());
        TextView card_format_tv = customView.findViewById(R.id.card_format_tv);
        card_format_tv.setText("已输入" + formatMul.size() + "张" + model.getCard_value() + "元面值的卡，最多100张");
    }

    //获取额外提交表单数据
    public HashMap<String, String> getCommitHm() {
        // Returns the fields to submit: "type" is "one" or "batch", plus "batch[i]" entries
        // starting at 0. null means nothing can be submitted: invalid or empty input, or a
        // form_type with no case here.
        switch (model.getForm_type()) {
            case "1":
                return getForm1();
            case "2":
                return getForm2();
            case "3":
                return getForm3();
            case "4":
            case "6":
                return getForm4_6();
            case "5":
                return getForm5();
            case "7":
                return getForm7();
        }
        return null;
    }

    /**
     * 校验是否满足规范
     *
     * @return
     */

    private boolean checkKh() {
        // Trims before checking, and empty always fails. The max and min settings are applied only
        // when non-empty, and −1 means no bound. Example: min "16", max "19" and input "1234" give
        // length 4 < 16, so it fails. The settings must be decimal integers, because
        // Integer.parseInt throws on anything else.
        String card_kh = custom_card_kh.getText().toString().trim();
        if(TextUtils.isEmpty(card_kh)){
            return false;
        }
        int khMax = -1, khMin = -1;
        if (!TextUtils.isEmpty(model.getNo_match_max()))
            khMax = Integer.parseInt(model.getNo_match_max());
        if (khMax != -1 && card_kh.length() > khMax) {
            return false;
        }
        if (!TextUtils.isEmpty(model.getNo_match_min()))
            khMin = Integer.parseInt(model.getNo_match_min());
        if (khMin != -1 && card_kh.length() < khMin) {
            return false;
        }
        return true;
    }

    /**
     * Same rules as checkKh, using the pass_match_max and pass_match_min settings against the km
     * field.
     */
    private boolean checkKm() {
        String card_km = custom_card_km.getText().toString().trim();
        if (TextUtils.isEmpty(card_km)) {
            return false;
        }
        int kmMax = -1, kmMin = -1;
        if (!TextUtils.isEmpty(model.getPass_match_max()))
            kmMax = Integer.parseInt(model.getPass_match_max());
        if (kmMax != -1 && card_km.length() > kmMax) {
            return false;
        }
        if (!TextUtils.isEmpty(model.getPass_match_min()))
            kmMin = Integer.parseInt(model.getPass_match_min());
        if (kmMin != -1 && card_km.length() < kmMin) {
            return false;
        }
        return true;
    }

    /**
     * In single mode kh is checked before km, and either failure returns null. In multi mode every
     * line returned by formatMulFormSubmit becomes its own batch entry in order, and an empty
     * result returns null.
     */
    private HashMap<String, String> getForm1() {//1=卡号+密码
        HashMap<String, String> commitHm = new HashMap<>();
        //单品
        if (isSingle) {
            if (!checkKh()) {
                return null;
            }else if(!checkKm()){
                return null;
            }
            commitHm.put("type", "one");
            // kh and km are trimmed and joined by one space. Example: "ABC" and "123" give
            // batch[0] = "ABC 123".
            commitHm.put("batch[0]", custom_card_kh.getText().toString().trim() + " " + custom_card_km.getText().toString().trim());
        } else {
            ArrayList<String> formatMul = new ArrayList<>();
            formatMul.addAll(CardFormatTools.formatMulFormSubmit(custom_card_mul_input.getText().toString(), model.getNo_match_max(), model.getPass_match_max()));
            if (formatMul.size() > 0) {
                commitHm.put("type", "batch");
                for (int i = 0; i < formatMul.size(); i++) {
                    commitHm.put("batch[" + i + "]", formatMul.get(i));
                }
            } else {
                return null;
            }
        }
        return commitHm;
    }

    /**
     * Single mode submits the trimmed kh when checkKh passes. Multi mode splits the box using
     * no_match_max, and each entry becomes batch[i].
     */
    private HashMap<String, String> getForm2() {//2=卡号
        HashMap<String, String> commitHm = new HashMap<>();
        if (isSingle) {
            if(!checkKh()) return null;
            commitHm.put("type", "one");
            commitHm.put("batch[0]", custom_card_kh.getText().toString().trim());
        } else {
            ArrayList<String> formatMul = new ArrayList<>();
            formatMul.addAll(CardFormatTools.formatSingleFormSubmit(custom_card_mul_input.getText().toString(), model.getNo_match_max()));
            if (formatMul.size() > 0) {
                commitHm.put("type", "batch");
                for (int i = 0; i < formatMul.size(); i++) {
                    commitHm.put("batch[" + i + "]", formatMul.get(i));
                }
            } else {
                return null;
            }
        }
        return commitHm;
    }

    /**
     * Same shape as getForm2, with the km field and pass_match_max.
     */
    private HashMap<String, String> getForm3() {//3=卡密
        HashMap<String, String> commitHm = new HashMap<>();
        //单品
        if (isSingle) {
            if(!checkKm()) return null;
            commitHm.put("type", "one");
            commitHm.put("batch[0]", custom_card_km.getText().toString().trim());
        } else{
            ArrayList<String> formatMul = new ArrayList<>();
            formatMul.addAll(CardFormatTools.formatSingleFormSubmit(custom_card_mul_input.getText().toString(), model.getPass_match_max()));
            if (formatMul.size() > 0) {
                commitHm.put("type", "batch");
                for (int i = 0; i < formatMul.size(); i++) {
                    commitHm.put("batch[" + i + "]", formatMul.get(i));
                }
            } else {
                return null;
            }
        }

        return commitHm;
    }

    /**
     * No length rules apply. Single mode needs non-empty text in the free-text box, and multi mode
     * splits with an empty max, so any non-empty lines are accepted.
     */
    private HashMap<String, String> getForm5() {//5=自定义
        HashMap<String, String> commitHm = new HashMap<>();
        //单品
        if (isSingle) {
            if (!TextUtils.isEmpty(custom_card_input.getText())) {
                commitHm.put("type", "one");
                commitHm.put("batch[0]", custom_card_input.getText().toString().trim());
            } else {
                return null;
            }
        } else {
            ArrayList<String> formatMul = new ArrayList<>();
            formatMul.addAll(CardFormatTools.formatSingleFormSubmit(custom_card_mul_input.getText().toString(), ""));
            if (formatMul.size() > 0) {
                commitHm.put("type", "batch");
                for (int i = 0; i < formatMul.size(); i++) {
                    commitHm.put("batch[" + i + "]", formatMul.get(i));
                }
            } else {
                return null;
            }
        }
        return commitHm;
    }

    /**
     * Single mode submits the uploaded URL. Multi mode needs at least one image besides the add
     * button (size ≥ 2). index counts only image entries, so keys start at 0. Example: [add, img1,
     * img2] gives batch[0] = url1 and batch[1] = url2.
     */
    private HashMap<String, String> getForm4_6() {//4、6=图片
        HashMap<String, String> commitHm = new HashMap<>();
        //单品
        if (isSingle) {
            if (!TextUtils.isEmpty(waitUpImg)) {
                commitHm.put("type", "one");
                commitHm.put("batch[0]", waitUpImg);
            } else {
                return null;
            }
        } else {
            if (imageModels.size() < 2) return null;
            commitHm.put("type", "batch");
            int index = 0;
            for (ImageModel uploadModel : imageModels) {
                if (uploadModel.getImgType() != 0) {
                    commitHm.put("batch[" + index + "]", uploadModel.getImgUrl());
                    ++index;
                }
            }
        }
        return commitHm;
    }

    /**
     * Does not read isSingle. It needs both an uploaded image and a kh that passes checkKh, then
     * joins them with one space. Example: "ABC" and URL u give batch[0] = "ABC u".
     */
    private HashMap<String, String> getForm7() {//7=卡号+图片
        HashMap<String, String> commitHm = new HashMap<>();
        //单品
        if ((!TextUtils.isEmpty(waitUpImg))&&checkKh()) {
                commitHm.put("type", "one");
                commitHm.put("batch[0]", custom_card_kh.getText().toString().trim() + " " + waitUpImg);
        } else {
            return null;
        }
        return commitHm;
    }
}
