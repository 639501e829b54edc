/*
 * Turns a client input error into a web application exception whose prebuilt response has status
 * 400 and an ErrorMessageDto body sent as JSON; the REST resource handlers return that response as
 * it is.
 */
package com.landetia.dropwizard.error;

import com.landetia.dropwizard.dto.ErrorMessageDto;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * This is the 400 (BAD REQUEST) exception error, carrying a JSON error message response.
 *
 */
public class RequestInvalidException extends WebApplicationException {

  public RequestInvalidException(String message) {
    // A null message becomes an empty string inside ErrorMessageDto.
    super(Response.status(Response.Status.BAD_REQUEST).entity(new ErrorMessageDto(Response.Status.BAD_REQUEST.getStatusCode(), message))
        .type(MediaType.APPLICATION_JSON_TYPE).build());
  }

  public RequestInvalidException(String message, Throwable cause) {
    // ErrorMessageDto appends the cause's message in parentheses: "bad time" with cause message
    // "x" gives "bad time (x)".
    super(Response.status(Response.Status.BAD_REQUEST)
        .entity(new ErrorMessageDto(Response.Status.BAD_REQUEST.getStatusCode(), message, cause))
        .type(MediaType.APPLICATION_JSON_TYPE).build());

  }
}
