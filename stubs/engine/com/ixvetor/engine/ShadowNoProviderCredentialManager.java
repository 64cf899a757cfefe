/*
 * Stand-in for the device's credential service with no sign-in provider installed: a request for
 * a credential finds none, and clearing the credential state has nothing to clear.
 */
package com.ixvetor.engine;

import android.content.Context;
import android.credentials.ClearCredentialStateException;
import android.credentials.ClearCredentialStateRequest;
import android.credentials.CredentialManager;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

@Implements(value = CredentialManager.class, minSdk = 34)
public class ShadowNoProviderCredentialManager {

    @Implementation
    protected void getCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
        Log.i("CredentialManager", "getCredential(" + request.getCredentialOptions().size() + " options)");
        // A signal already cancelled still gets this error here, whereas CredentialManager returns
        // early without calling back.
        executor.execute(() -> callback.onError(
                new GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "no sign-in provider on this device")));
    }

    @Implementation
    protected void clearCredentialState(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
            Executor executor, OutcomeReceiver<Void, ClearCredentialStateException> callback) {
        Log.i("CredentialManager", "clearCredentialState()");
        executor.execute(() -> callback.onResult(null));
    }
}
