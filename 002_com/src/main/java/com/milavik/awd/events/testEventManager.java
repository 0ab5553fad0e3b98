/*
 * Calls testRequest with byte counts 12345 and then 1 to 9, sleeps 4444 ms and prints any
 * exception; testRequest does nothing with its argument, and testResponse only prints its time
 * value.
 */
package com.milavik.awd.events;

public class testEventManager {

   public void doTest() {
		try {
			testRequest(12345);
			testRequest(1);
			testRequest(2);
			testRequest(3);
			testRequest(4);
			testRequest(5);
			testRequest(6);
			testRequest(7);
			testRequest(8);
			testRequest(9);
			Thread.sleep(4444);
        }
        catch (Exception e) {
			e.printStackTrace();
        }
   }

	public void testRequest(int byteCount) {
	}

	public void testResponse(int byteCount, int jobTimeMillis) {
		System.out.println(jobTimeMillis);
	}

	public static void main(String args[]) {
		testEventManager t = new testEventManager();
		t.doTest();
	}

}
