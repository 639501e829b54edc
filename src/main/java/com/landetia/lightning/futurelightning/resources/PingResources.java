package com.landetia.lightning.futurelightning.resources;

import com.codahale.metrics.annotation.Timed;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/*
 * Define a URL endpoint for our web resource
 */
@Path("/ping")
// Produces JSON type media
@Produces(MediaType.APPLICATION_JSON)
public class PingResources {

	/*
	 * Our ping string to return.
	 */
	@GET
	@Timed
	public String ping() {
		// Constant reply, so a successful response only shows that the service is reachable and
		// answering.
		return "ping";
	}
}
