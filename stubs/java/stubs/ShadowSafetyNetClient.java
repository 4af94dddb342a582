package stubs;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services' reCAPTCHA answer, which only a phone gives: the user passes,
 * and the task completes with a token.
 */
@Implements(SafetyNetClient.class)
public class ShadowSafetyNetClient {

    @Implementation
    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(final String siteKey) {
        SafetyNetApi.RecaptchaTokenResponse response = new SafetyNetApi.RecaptchaTokenResponse();
        response.setResult(new SafetyNetApi.RecaptchaTokenResult() {
            @Override
            public String getTokenResult() {
                return "recaptcha-" + siteKey.hashCode();
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
        return Tasks.forResult(response);
    }
}
