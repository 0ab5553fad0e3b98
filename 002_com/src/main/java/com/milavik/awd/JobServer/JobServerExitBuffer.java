package com.milavik.awd.JobServer;

/*
	JobServerExitBuffer

	Parameters for JobServer Request and Response Exit.

*/

public class JobServerExitBuffer
{
	/**
	 * Never null when built with no argument.
	 */
	public byte[] message	= new byte[0];

	public JobServerExitBuffer()
	{
		super();
	}

	public JobServerExitBuffer(byte[] msg )
	{
		message = msg;
	}
}
