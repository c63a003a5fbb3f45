/*
 * Forwards string messages to a named Unity GameObject method through
 * UnityPlayer.UnitySendMessage. Each call starts its own thread, which drops null messages and
 * empty names, then sends and retries failed sends with growing sleeps. Because the threads run
 * independently, messages may arrive out of call order.
 */
package com.veldatro.plugins.utilities;

import com.unity3d.player.UnityPlayer;

public class UnityController implements RGDebugTags{

	public static void sendMessageToUnity(String gameObjectName, String methodName, String message) {
		tryToSendMessageToUnity(gameObjectName, methodName, message);
	}

	private static void tryToSendMessageToUnity(final String gameObject, final String functionName, final String message) {
		try {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {

					if(message == null)
					{
						RGPluginsLog.e("RG_Utils->", "Message is null, so not sending message to unity");
						return;
					}

					if(functionName == null || functionName.isEmpty() || gameObject == null || gameObject.isEmpty())
					{
						RGPluginsLog.e("RG_Utils->", "Function/gameobject is null, so not sending message to unity");
						return;
					}

					// Allows up to five retries after the first try, so six sends at most.
					// sleepMillis is multiplied by 5 before each sleep, giving waits of 5, 25,
					// 125, 625 and 3125 seconds.
					int retry = 0;
					int maxRetry = 5;
					long sleepMillis = 1000;
					boolean isSendSuccessfully = sendMessageToUnityPlayer(gameObject, functionName, message);
					while (!isSendSuccessfully) {
						RGPluginsLog.e("RG_Utils->", "Retrying To Send Reward data To Application/Game");

						if(retry>=maxRetry)
						{
							RGPluginsLog.e("RG_Utils->", "Retry " + maxRetry + " time, Stoping thread");
							break;
						}
						retry ++;
						sleepMillis = sleepMillis * 5;

						try {
							// An interrupt is only logged, and the loop then retries without
							// waiting.
							Thread.sleep(sleepMillis);
						} catch (InterruptedException e) {
							RGPluginsLog.e("RG_AssetBundle->", e);
						}

						isSendSuccessfully = sendMessageToUnityPlayer(gameObject, functionName, message);


					}
				}
			});
			thread.start();
		} catch (Exception e) {

			e.printStackTrace();
		} catch (Error e) {

			e.printStackTrace();
		}

	}



	private static boolean sendMessageToUnityPlayer(String gameObject, String functionName, String message)
	{
		// When the Unity player class cannot be loaded, the message counts as sent, so no retry
		// follows.
		try {
			Class.forName("com.unity3d.player.UnityPlayer");
		} catch (Exception e) {
			RGPluginsLog.e("RG_Utils->", e);
			return true;
		}


		// Only UnsatisfiedLinkError or an ordinary Exception leads to false and a retry.
		// NoClassDefFoundError and other Errors count as done.
		try {
			UnityPlayer.UnitySendMessage(gameObject, functionName, message);
			RGPluginsLog.importantLog("UnityController->sendMessageToUnity->>Message Sent To Unity");
			return true;
		} catch (UnsatisfiedLinkError e) {
			RGPluginsLog.e("RG_Utils->", e.getMessage());
		} catch (Exception e) {
			RGPluginsLog.e("RG_Utils->", e.getMessage());
		} catch (NoClassDefFoundError e) {
			RGPluginsLog.e("RG_Utils->",e.getMessage());
			return true;
		}
		catch (Error e)
		{
			RGPluginsLog.d("RG_Utils->",e.getMessage());
			return true;
		}
		return false;
	}
}
