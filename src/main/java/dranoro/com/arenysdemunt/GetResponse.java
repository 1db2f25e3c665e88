/*
 * Callback through which a finished request delivers raw response text.
 */
package dranoro.com.arenysdemunt;

public interface GetResponse {
     void getData(String result);

   }
