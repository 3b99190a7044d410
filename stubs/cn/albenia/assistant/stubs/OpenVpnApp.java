package cn.albenia.assistant.stubs;

import android.content.Intent;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import de.blinkt.openvpn.api.APIVpnProfile;
import de.blinkt.openvpn.api.IOpenVPNAPIService;
import de.blinkt.openvpn.api.IOpenVPNStatusCallback;

/**
 * Stand-in for the "OpenVPN for Android" app (package testplus.blinkt.openvpn), its remote API service:
 * keeps the profiles it is given, asks each app for the user's consent until it is allowed, and on start
 * reports the states of a connection, ending with CONNECTED "SUCCESS,<tunnel ip>,<server>".
 * It opens no tunnel: the tunnel ip it reports is the one it is given.
 */
public class OpenVpnApp extends IOpenVPNAPIService.Stub {
    public static final String PACKAGE = "testplus.blinkt.openvpn";

    private final String tunnelIp;
    private final Map<String, APIVpnProfile> profiles = new LinkedHashMap<String, APIVpnProfile>();
    private final Map<String, String> remotes = new HashMap<String, String>();
    private final Set<String> allowed = new HashSet<String>();
    private final List<IOpenVPNStatusCallback> callbacks = new CopyOnWriteArrayList<IOpenVPNStatusCallback>();
    private volatile String connected;

    public OpenVpnApp(String tunnelIp) {
        this.tunnelIp = tunnelIp;
    }

    //what the user's "allow" in the app's consent dialog does
    public void allow(String packageName) {
        allowed.add(packageName);
    }

    //name of the connected profile, null when no VPN is up
    public synchronized String connectedProfile() {
        return connected == null ? null : profiles.get(connected).mName;
    }

    @Override
    public synchronized List<APIVpnProfile> getProfiles() {
        return new ArrayList<APIVpnProfile>(profiles.values());
    }

    @Override
    public boolean addVPNProfile(String name, String config) {
        return addNewVPNProfile(name, true, config) != null;
    }

    @Override
    public synchronized APIVpnProfile addNewVPNProfile(String name, boolean userEditable, String config) {
        String remote = null;
        for (String line : config.split("\r?\n")) {
            if (line.trim().startsWith("remote ")) {
                remote = line.trim().substring(7).split(" ")[0];
                break;
            }
        }
        if (remote == null) {
            return null;
        }
        APIVpnProfile profile = new APIVpnProfile(UUID.randomUUID().toString(), name, userEditable);
        profiles.put(profile.mUUID, profile);
        remotes.put(profile.mUUID, remote);
        return profile;
    }

    @Override
    public synchronized void removeProfile(String uuid) {
        profiles.remove(uuid);
    }

    @Override
    public Intent prepare(String packageName) {
        return allowed.contains(packageName) ? null : new Intent(PACKAGE + ".CONFIRM").setPackage(PACKAGE);
    }

    @Override
    public Intent prepareVPNService() {
        return null;
    }

    @Override
    public synchronized void startProfile(String uuid) throws RemoteException {
        if (!profiles.containsKey(uuid)) {
            throw new RemoteException("profile not found");
        }
        connected = uuid;
        report(uuid, "VPN_GENERATE_CONFIG", "", "CONNECTED", "SUCCESS," + tunnelIp + "," + remotes.get(uuid));
    }

    @Override
    public void disconnect() {
        String uuid = connected;
        connected = null;
        report(uuid, "NOPROCESS", "No process running.");
    }

    @Override
    public void pause() {
        report(connected, "USERPAUSE", "");
    }

    @Override
    public void resume() {
        report(connected, "CONNECTED", "SUCCESS," + tunnelIp);
    }

    @Override
    public void registerStatusCallback(IOpenVPNStatusCallback cb) {
        if (!callbacks.contains(cb)) {
            callbacks.add(cb);
        }
    }

    @Override
    public void unregisterStatusCallback(IOpenVPNStatusCallback cb) {
        callbacks.remove(cb);
    }

    //states and messages in pairs, delivered in order on another thread as the binder does
    private void report(final String uuid, final String... states) {
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < states.length; i += 2) {
                    for (IOpenVPNStatusCallback cb : callbacks) {
                        try {
                            cb.newStatus(uuid, states[i], states[i + 1], "");
                        } catch (RemoteException e) {
                            callbacks.remove(cb);
                        }
                    }
                }
            }
        }.start();
    }
}
