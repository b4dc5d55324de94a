// Stand-in for Amazon GameCircle's achievement progress response: it never carries an error.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.RequestResponse;

public class UpdateProgressResponse extends RequestResponse
{
    UpdateProgressResponse()
    {
        super(null);
    }
}
