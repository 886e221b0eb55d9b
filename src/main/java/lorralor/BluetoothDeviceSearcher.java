/*
 * Finds nearby Bluetooth devices and resolves a connection URL for one of them through the JSR-82
 * discovery callbacks. findAllDevices starts an asynchronous inquiry whose deviceDiscovered
 * callbacks fill foundDevices, and inquiryCompleted turns that list into display names for the
 * subclass's handleDeviceNames. getConnectionUrl then takes an index into the same list and runs
 * blocking service searches through findServiceOnDevice, which parks the caller on serviceLock
 * until serviceSearchCompleted wakes it. Calls must follow that order, because an index only means
 * something once foundDevices has been filled.
 */
package lorralor;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public abstract class BluetoothDeviceSearcher implements DiscoveryListener
{
    /**
     * Monitor for one service search at a time: it guards serviceRecord and carries the wait and
     * notify between findServiceOnDevice and serviceSearchCompleted.
     */
    public final Object serviceLock = new Object();

    /**
     * Guards additions to foundDevices, and inquiryCompleted notifies on it when an inquiry ends.
     */
    public final Object lock = new Object();

    /**
     * Devices in discovery order; a position here is the same position in the name list given to
     * handleDeviceNames and is the index getConnectionUrl expects.
     */
    public Vector foundDevices = new Vector();

    /**
     * Holds the record reported by servicesDiscovered for the search in progress; null while
     * nothing has been found.
     */
    public ServiceRecord serviceRecord = null;

    public abstract void handleDeviceNames(Vector names);

    /**
     * The search is started while serviceLock is held, so serviceSearchCompleted cannot notify
     * before wait() releases the lock, and the wake-up is not lost. Returns null when no record
     * arrives, when the thread is interrupted or when the stack throws; the field is cleared
     * before and after so one search never sees another's record.
     */
    public final ServiceRecord findServiceOnDevice(final UUID serviceUUID, final RemoteDevice device) {
        ServiceRecord service = null;
        try {
            synchronized (this.serviceLock) {
                this.serviceRecord = null;
                final UUID[] uuids = { serviceUUID };
                final LocalDevice local = LocalDevice.getLocalDevice();
                final DiscoveryAgent agent = local.getDiscoveryAgent();
                // A null attribute set asks only for the default attributes of matching records.
                agent.searchServices(null, uuids, device, this);
                try {
                    // Woken by serviceSearchCompleted
                    this.serviceLock.wait();
                }
                catch (InterruptedException ex) {
                    System.out.println(new StringBuffer().append("ERROR:com.lorralor.sdk.connectivity.bluetooth.BlueToothServiceSearcher:findServiceOnDevice():Exception:").append(ex).toString());
                }
                service = this.serviceRecord;
                this.serviceRecord = null;
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("ERROR:com.lorralor.sdk.connectivity.bluetooth.BlueToothServiceSearcher:findServiceOnDevice():Exception:").append(ex).toString());
        }
        return service;
    }

    @Override
    public void servicesDiscovered(final int transID, final ServiceRecord[] services) {
        // Keeps only the first record of each batch; an empty batch leaves serviceRecord
        // unchanged, and a later batch in the same search overwrites it.
        for (int i = 0; i < services.length; ++i) {
            final ServiceRecord service = services[i];
            synchronized (this.serviceLock) {
                this.serviceRecord = service;
            }
            return;
        }
    }

    @Override
    public void serviceSearchCompleted(final int transID, final int respCode) {
        synchronized (this.serviceLock) {
            this.serviceLock.notifyAll();
        }
    }

    @Override
    public void deviceDiscovered(final RemoteDevice btDevice, final DeviceClass cod) {
        synchronized (this.lock) {
            this.foundDevices.addElement(btDevice);
        }
    }

    @Override
    public void inquiryCompleted(final int discType) {
        synchronized (this.lock) {
            // Waiters are released for every end state, before any name lookup below.
            this.lock.notifyAll();
        }
        switch (discType) {
            case DiscoveryListener.INQUIRY_COMPLETED: {
                final Vector names = new Vector();
                final Enumeration deviceEnum = this.foundDevices.elements();
                while (deviceEnum.hasMoreElements()) {
                    final RemoteDevice rdev = (RemoteDevice) deviceEnum.nextElement();
                    try {
                        // Fallback order is friendly name, then Bluetooth address, then a fixed
                        // label, and the catch also adds a label, so each device adds one entry
                        // and names keep the indexes of foundDevices.
                        String name = rdev.getFriendlyName(false);
                        if (name == null) {
                            name = rdev.getFriendlyName(false);
                        }
                        if (name == null) {
                            name = rdev.getBluetoothAddress();
                        }
                        if (name == null) {
                            name = "Unknown device";
                        }
                        names.addElement(name);
                    }
                    catch (IOException ex) {
                        names.addElement("Unknown device ");
                    }
                }
                this.handleDeviceNames(names);
                break;
            }
            case DiscoveryListener.INQUIRY_TERMINATED: {
                System.out.println("ERROR:com.lorralor.sdk.connectivity.bluetooth.BluetoothServiceSearcher:inquiryCompleted():Inside BTClient:searchDevices:InquiryTerminated");
                // A cancelled inquiry drops all devices; an inquiry error keeps the list as it
                // was.
                this.foundDevices.removeAllElements();
                break;
            }
            case DiscoveryListener.INQUIRY_ERROR: {
                System.out.println("ERROR:com.lorralor.sdk.connectivity.bluetooth.BluetoothServiceSearcher:inquiryCompleted():Inside BTClient:searchDevices:InquiryError");
                break;
            }
        }
    }

    public final void findAllDevices() {
        try {
            final LocalDevice local = LocalDevice.getLocalDevice();
            final DiscoveryAgent agent = local.getDiscoveryAgent();
            // Returns at once; results arrive through deviceDiscovered and inquiryCompleted.
            // foundDevices is not emptied here, so devices from an earlier completed inquiry stay
            // at the front.
            agent.startInquiry(DiscoveryAgent.GIAC, this);
        }
        catch (BluetoothStateException ex) {
            System.out.println(new StringBuffer().append("ERROR:com.lorralor.sdk.connectivity.bluetooth.BlueToothServiceSearcher:findAllDevices():Exception:").append(ex).toString());
        }
    }

    public final String getConnectionUrl(final int selectedItem) {
        final int[] attrList = { 256, 257, 258 };
        // elementAt throws ArrayIndexOutOfBoundsException for an index outside foundDevices.
        final RemoteDevice device = (RemoteDevice) this.foundDevices.elementAt(selectedItem);
        ServiceRecord service = null;
        // Tries four service UUIDs in turn, each a blocking search, and stops at the first one
        // that yields a record.
        service = this.findServiceOnDevice(new UUID(4353L), device);
        if (service == null) {
            service = this.findServiceOnDevice(new UUID(256L), device);
        }
        if (service == null) {
            service = this.findServiceOnDevice(new UUID(3L), device);
        }
        if (service == null) {
            service = this.findServiceOnDevice(new UUID(4357L), device);
        }
        if (service != null) {
            // The URL asks for neither authentication nor encryption and does not require this
            // side to be master; null is returned when no UUID matched.
            return service.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
        }
        return null;
    }
}
