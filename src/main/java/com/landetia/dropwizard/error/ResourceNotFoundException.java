/*
 * Turns a missing-resource error into a web application exception whose prebuilt response has
 * status 404 and an ErrorMessageDto body sent as JSON, ready for a handler to return.
 */
package com.landetia.dropwizard.error;

import com.landetia.dropwizard.dto.ErrorMessageDto;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * This is the 404 (Not Found) exception error, carrying a JSON error message response.
 *
 */
public class ResourceNotFoundException extends WebApplicationException {

  public ResourceNotFoundException(String message) {
    // Status 404 lies within 400–599, so ErrorMessageDto keeps it rather than replacing it with
    // 500.
    super(Response.status(Response.Status.NOT_FOUND).entity(new ErrorMessageDto(Response.Status.NOT_FOUND.getStatusCode(), message))
        .type(MediaType.APPLICATION_JSON_TYPE).build());
  }

  public ResourceNotFoundException(String message, Throwable cause) {
    // The cause is kept on the DTO but not serialized; only its message, added in parentheses,
    // reaches the client.
    super(Response.status(Response.Status.NOT_FOUND)
        .entity(new ErrorMessageDto(Response.Status.NOT_FOUND.getStatusCode(), message, cause))
        .type(MediaType.APPLICATION_JSON_TYPE).build());

  }
}
