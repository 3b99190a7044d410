package de.blinkt.openvpn.api;

import android.content.Intent;
import de.blinkt.openvpn.api.APIVpnProfile;
import de.blinkt.openvpn.api.IOpenVPNStatusCallback;

// Stand-in for the remote API of the OpenVPN for Android app: the calls lib_openvpn_remote makes
interface IOpenVPNAPIService {
    List<APIVpnProfile> getProfiles();
    void startProfile(String profileUUID);
    boolean addVPNProfile(String name, String config);
    APIVpnProfile addNewVPNProfile(String name, boolean userEditable, String config);
    void removeProfile(String profileUUID);
    Intent prepare(String packageName);
    Intent prepareVPNService();
    void disconnect();
    void pause();
    void resume();
    void registerStatusCallback(IOpenVPNStatusCallback cb);
    void unregisterStatusCallback(IOpenVPNStatusCallback cb);
}
