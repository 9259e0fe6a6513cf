/*
 * Checks the AssistManager binder glue in both directions. For a Binder that is not a Stub,
 * asInterface returns a proxy that writes the interface token and the service id, sends a
 * transaction, and reads the map or the exception from the reply. A Stub passed to asInterface
 * comes back as it is, and a Stub reached through transact unpacks the call and writes the map
 * from its implementation.
 */
package com.tellato.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssistManagerTest {

  /** A remote side answering requestInformation with the service id it got, or refusing id 0. */
  private static class Remote extends Binder {
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
      // Fails the call unless the proxy wrote the expected interface token first.
      data.enforceInterface("com.tellato.aidl.IAssistManager");
      int serviceId = data.readInt();
      if (serviceId == 0) {
        // An exception written into the reply is rethrown by the proxy on the calling side.
        reply.writeException(new SecurityException("refused"));
        return true;
      }
      Map<String, Object> info = new HashMap<>();
      info.put("code", code);
      info.put("service", serviceId);
      reply.writeNoException();
      reply.writeMap(info);
      return true;
    }
  }

  @Test
  public void proxyReadsMapFromBinderAndRethrowsRemoteException() throws RemoteException {
    AssistManager manager = AssistManager.Stub.asInterface(new Remote());
    Map<String, Object> expected = new HashMap<>();
    // The proxy sends requestInformation as transaction code 1, the first code a Binder call may
    // use.
    expected.put("code", 1);
    expected.put("service", 7);
    assertEquals(expected, manager.requestInformation(7));
    assertThrows(SecurityException.class, () -> manager.requestInformation(0));
  }

  @Test
  public void stubIsFoundLocallyAndAnswersProxyCalls() throws RemoteException {
    AssistManager.Stub service = new AssistManager.Stub() {
      @Override
      public Map requestInformation(int serviceID) {
        return Collections.singletonMap("service", serviceID);
      }
    };
    // asInterface finds the stub through its local interface and returns it without a proxy.
    assertSame(service, AssistManager.Stub.asInterface(service));
    // A binder that is not found locally, here one that hands each call on to the stub.
    Binder remote = new Binder() {
      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Calling the stub's transact makes it read the proxy's parcel and answer through the
        // reply parcel.
        return service.transact(code, data, reply, flags);
      }
    };
    // The singleton map equals the map read from the parcel because Map equality compares entries
    // only.
    assertEquals(Collections.singletonMap("service", 7), AssistManager.Stub.asInterface(remote).requestInformation(7));
  }
}
