/*
 * Callback that receives the server's response body from PushRegistrar, or null if it fails.
 */
package bible.catholique.fillion.athenieattaque;

interface RegistrationCallback {
    void onResult(String result);
}
