package com.milavik.awd.util;

/**
    Associate dependency information with a java class.
 */
class classInfo implements java.lang.Comparable
{
	private java.util.TreeSet dependencies = new java.util.TreeSet();
	private java.lang.String name;
	
	
	public classInfo( java.io.File file, java.lang.String basePackage )
	{
		try
		{
			// Extract the name of the class file name from the source path.
			String fileName = file.getPath();
			// The last '.' in the path marks the start of the file extension.
			int idx = fileName.lastIndexOf( "." );
			name = new StringBuffer( fileName.substring( 0, idx ) ).append( ".class" ).toString();
			
			// Read the contents of the source file.
			java.io.FileReader in = new java.io.FileReader( file );
			// file.length counts bytes while the reader returns chars, so a multi-byte file leaves
			// the tail of inBuf as zero chars; only one read is done, which may return fewer
			// chars.
			int len = ( int )file.length();
			char[] inBuf = new char[ len ];
			int bytes = in.read( inBuf, 0, len );
			int offs = 0;
			String data = new String( inBuf );
			in.close();
			
			// Scan the file looking for lines which start with "import ".
			while ( ( offs < bytes ) && ( offs >= 0 ) )
			{
				// Find next "import " token and verify that it has a 
				// space or a tab immediately after the token.
				offs = data.indexOf( "import", offs );
				if( offs >= 0 )
				{
					// "import" found within the last six chars of the text makes charAt throw,
					// ending the scan through the catch below.
					char c = data.charAt( offs + 6 );
					if ( ( c == ' ' ) || ( c == '\t' ) )
					{
						// Advance to the end of the import line.
						int end = data.indexOf( ';', offs );
						
						if ( end >= 0 )
						{
							// Capture the line to get the package name.
							String line = data.substring( offs, end );
							
							// Check for inclusion in a dependency package.
							idx = line.indexOf( basePackage );
							// The match is on the text anywhere in the line, so a base package
							// name that also appears inside a longer package name still counts.
							if ( idx != -1 )
							{
								// It is - capture the dependency class name.
								String result = BuildDependency.PtoD( line.substring( idx ) );
								if ( result.indexOf( "*" ) == -1 )
								{
									dependencies.add( new StringBuffer( result ).append( ".class" ).toString() );
								}
								else
								{
									// BuildDependency cannot handle dependency lines with 
									// * in them - this should be examined separtely by a human.
									System.out.println( new StringBuffer("Cannont process (").append( result ).append( ") in " ).append( name ).toString() );
								}
							}
							
							// Position the scan offset after the current import line.	
							offs = end + 1;
						}
						else
						{
							// Malformed file - get out of loop.
							break;
						}
					}
					else
					{
						// Not an import statement - skip past this token.
						offs += 6; 
					}
				}
			}
		}
		catch ( java.lang.Exception e )
		{
			System.out.println( e.toString() );
			e.printStackTrace();
		}
	}
	
	
//	/**
//		Compare two objects for sorting. The objects are compared using the
//        class names associated with the instances. The "sort" will
//        actually be case-insensitive.
//
//		@param  o The object to be compared.
//		@return Returns a negative integer, zero, or a positive integer as this
//				object is less than, equal to, or greater than the specified object.
//	*/
	public int compareTo( Object o )
	{
		classInfo ci = ( classInfo )o;
		// Upper-case comparison makes names that differ only in case compare equal, so a sorted
		// set keeps just one of them.
		return ( name.toUpperCase().compareTo( ci.name.toUpperCase() ) );
	}
	
	
	
//	/**
//		Create a formatted string containing the information associated with 
//        the instance. This is basically the information to be output.
//
//        @return A formatted string containing the dependency information.
//	*/
	public String toString()
	{
		return new java.lang.String( new StringBuffer( name ).append(" dependencies : ").append( dependencies ).toString() );
	}
	
	
//	/**
//		Retrieve the name of the class associated with the instance.
//
//        @return The name of the class associated with the instance.
//	*/
	public java.lang.String getName()
	{
		return ( name );
	}
	
	
//	/**
//		Output the dependency information for this class to the desired output
//        writer.
//
//        @param  out The writer to which the dependency information should be output.
//	*/
	public void output( java.io.Writer out )
	{
		try
		{
			if ( dependencies.size() > 0 )
			{
				out.write( name );
				out.write( "  :  " );
				java.util.Iterator i = dependencies.iterator();
				while ( i.hasNext() )
				{
					String dep = ( String )i.next();
					// Each dependency begins with a backslash-newline, so all entries continue a
					// single make-style rule line.
					out.write( "\\\n\t\t" );
					out.write( dep );
				}
				out.write( "\n\n\n" );
			}
		}
		catch ( java.lang.Exception e )
		{
			System.out.println( e.toString() );
			e.printStackTrace();
		}
	}
	
}
