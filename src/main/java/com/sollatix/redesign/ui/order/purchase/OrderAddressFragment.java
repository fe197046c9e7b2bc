/*
 * Shows the delivery address on the order screen. On load it fetches the consignee address list
 * and shows the default entry, or else the first one. It shows an add-address prompt instead when
 * the list is empty or the request fails. Two ViewStubs hold the prompt and the address card, and
 * each is inflated at most once. Tapping either opens an editor or a picker, whose result comes
 * back through onActivityResult and replaces the shown address; getAddressEntity exposes the
 * current choice.
 */
package com.sollatix.redesign.ui.order.purchase;

import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.entity.AddressEntity;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.activity.AddressEditActivity;
import com.sollatix.redesign.ui.activity.AddressSelectActivity;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.List;

public class OrderAddressFragment extends AbsFragment implements View.OnClickListener {

    /**
     * Extra key that onActivityResult reads the returned address from.
     */
    public static final String ADDRESS = "address";
    private ViewStub addressAddVS;
    private ViewStub addressInfoVS;
    private View add;
    private View addInfo;
    /**
     * Address currently shown; once set it is never cleared here, so later empty results keep it.
     */
    private AddressEntity addressEntity;

    @Override
    public void onbind(View root) {
        // Stubs are only looked up here; inflation waits until the prompt or card is first needed.
        addressAddVS = (ViewStub) root.findViewById(R.id.addAddressVS);
        addressInfoVS = (ViewStub) root.findViewById(R.id.addressInfoVS);
    }


    @Override
    public void onLoad() {
        RetrofitManger.loadConsigneeAddressList(new HttpResObserver<List<AddressEntity>>() {

            @Override
            public void onRequestResult(List<AddressEntity> result) {
                // Picks the entry whose isDefault() is 1, else the first: for [A(0), B(1), C(1)] B
                // is shown, for [A(0), B(0)] A is.
                if (result.size() == 0) {
                    handlerNull();
                } else {
                    boolean isDefault = false;
                    for (AddressEntity entity : result) {
                        if (entity.isDefault() == 1) {
                            handlerAddress(entity);
                            isDefault = true;
                            break;
                        }
                    }
                    if (!isDefault) {
                        handlerAddress(result.get(0));
                    }
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                // A failed load is handled like an empty list, so the add prompt appears unless an
                // address is already held.
                handlerNull();
                showToast(throwable.message);
                return true;
            }
        });
    }

    private void handlerNull() {
        // A chosen address stays shown: the picker only selects or edits, so a cancelled pick
        // keeps it.
        if (addressEntity != null) {
            return;
        }
        if (add == null) {
            // A ViewStub can be inflated only once, so the inflated view is cached in add and
            // reused on later calls.
            View root = addressAddVS.inflate();
            add = root.findViewById(R.id.layout_address_add);
        }
        add.setOnClickListener(this);
    }

    private void handlerAddress(AddressEntity result) {
        addressEntity = result;
        // The prompt exists only if handlerNull inflated it earlier; hiding it leaves only the
        // card visible.
        if (add != null) {
            add.setVisibility(View.GONE);
        }

        // Inflate and attach the listener once; later calls just refill the same card.
        if (addInfo == null) {
            View root = addressInfoVS.inflate();
            addInfo = root.findViewById(R.id.layout_address_info);
            addInfo.setOnClickListener(this);
        }

        TextView receiverName = (TextView) addInfo.findViewById(R.id.receiverName);
        receiverName.setText(result.getConsigneeName());

        TextView receiverTel = (TextView) addInfo.findViewById(R.id.receiverTel);
        receiverTel.setText(result.getConsigneePhone());

        TextView addressInfo = (TextView) addInfo.findViewById(R.id.addressInfo);
        // Region name and street address are joined with no separator.
        addressInfo.setText(result.getNodeFullName() + result.getConsigneeAddr());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or empty result keeps the chosen address; with none, the add prompt shows.
        if (data == null) {
            handlerNull();
            return;
        }

        // Both started activities return here with request code 0, and neither requestCode nor
        // resultCode is checked, so any returned address replaces the current one.
        AddressEntity address = data.getParcelableExtra(ADDRESS);

        if (address == null) {
            handlerNull();
            return;
        }

        handlerAddress(address);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Both branches use request code 0, so onActivityResult handles the editor's and the
        // picker's results the same way.
        if (i == R.id.layout_address_add) {
            Intent intent = new Intent(mActivity, AddressEditActivity.class);
            startActivityForResult(intent, 0);

        } else if (i == R.id.layout_address_info) {
            Intent intent = new Intent(mActivity, AddressSelectActivity.class);
            startActivityForResult(intent, 0);

        }

    }

    /**
     * Null until an address is shown, for example while the list is still loading or came back
     * empty.
     */
    public AddressEntity getAddressEntity() {
        return addressEntity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.design_fragment_order_address_layout;
    }

    @Override
    public void unbind() {

    }
}
