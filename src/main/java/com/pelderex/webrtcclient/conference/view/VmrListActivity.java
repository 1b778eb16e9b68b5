/*
 * Lists virtual meeting rooms fetched through VmrRequest and opens CloudRoomActivity with the
 * tapped room. The adapter and the activity share one vmrs list, so loadVmrs changes that list in
 * place and refreshList tells the adapter to redraw. Rooms load once in onCreate and again
 * whenever a REFRESH_VMRLIST event arrives on the default EventBus. The bus is registered in
 * onCreate and unregistered in onDestroy. setupRecyclerView must run before loadVmrs so that
 * refreshList finds an adapter.
 */
package com.pelderex.webrtcclient.conference.view;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.event.EventMessage;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.conference.adapter.VmrAdapter;
import com.pelderex.webrtcclient.conference.api.VmrRequest;
import com.pelderex.webrtcclient.conference.model.Vmr;
import com.pelderex.webrtcclient.databinding.VmrListActivityBinding;
import com.pelderex.webrtcclient.myhomepage.CloudRoomActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VmrListActivity extends CCIBaseActivity {
    private VmrListActivityBinding binding;

    private VmrAdapter adapter;
    /**
     * The adapter holds this same instance, so it must be changed in place and never reassigned,
     * or the screen stops following it.
     */
    private ArrayList<Vmr> vmrs = new ArrayList<>();

    private void setupRecyclerView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setHasFixedSize(true);
        adapter = new VmrAdapter(vmrs);
        adapter.setOnItemClickListener((parent, view, position) -> {
                Intent intent=new Intent(VmrListActivity.this, CloudRoomActivity.class);
                // The position indexes vmrs, the list the adapter draws from. The room is passed
                // under the key "Vmr", its class's simple name.
                intent.putExtra(Vmr.class.getSimpleName(), vmrs.get(position));
                startActivity(intent);
        });
        binding.recyclerView.setAdapter(adapter);
    }

    private void loadVmrs(){
        // The list is emptied before the request, so earlier rooms are gone even if the request
        // fails; the adapter is told at once, so no row of them stays on screen.
        vmrs.clear();
        refreshList();
        new VmrRequest().getVmrList(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                Log.d("getVmrDatas", "   "+response);
                try {
                    JSONObject result = new JSONObject(response.toString());
                    // A response without a "success" field throws here and is caught below,
                    // leaving the list empty.
                    if (result.getBoolean("success")){
                        JSONArray vmrArrayData = result.optJSONArray("data");
                        for (int i = 0; i < vmrArrayData.length(); i++) {
                            JSONObject vmrObj = vmrArrayData.getJSONObject(i);
                            Vmr vmr = new Vmr();
                            // The opt getters fill in a missing field rather than throwing: an
                            // empty string for the text fields and 0 for participantLimit.
                            vmr.setId(vmrObj.optString("id"));
                            vmr.setNumber(vmrObj.optString("number"));
                            vmr.setPin(vmrObj.optString("pin"));
                            vmr.setGuestPin(vmrObj.optString("guestPin"));
                            vmr.setParticipantLimit(vmrObj.optInt("participantLimit"));
                            vmrs.add(vmr);
                        }
                        // The adapter is notified once, after every room in the array has been
                        // added.
                        refreshList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    private void refreshList() {
        // The adapter is null until setupRecyclerView has run.
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_vmr_list);
        binding.setHandler(new VmrListActions());

        setupRecyclerView();

        // The check skips a second register call on the same subscriber, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        loadVmrs();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onEvent(EventMessage msg) {
        // Every other event type is ignored. A refresh clears the list and fetches all rooms
        // again.
        if (EventMessage.EventType.REFRESH_VMRLIST.equals(msg.getType())) {
            loadVmrs();
        }
    }


    public class VmrListActions{
        public void close(){
            VmrListActivity.this.finish();
        }
    }
}
