/*
 * Holds one playback producer and at most one consumer, connects them through reconfigure, and
 * drives playback through the producer's speed: 1.0 plays, negative plays in reverse, and 0 holds
 * the current frame. The same producer is reused for export: saveGif and saveMedia build a file
 * consumer, swap it in with consumerChanged, seek to 0 and play at 1.0. consumerChanged,
 * producerChanged and close are synchronized on this object, while the other methods read and
 * write m_producer and m_consumer without locking. close tears down the consumer before the
 * producer.
 */
package com.media.cysaza;

import android.graphics.Bitmap;

import com.cysaza.banban.util.BitmapWrapper;

import org.garvavo.Consumer;
import org.garvavo.Filter;
import org.garvavo.Producer;
import org.garvavo.Profile;
import org.garvavo.Service;

public class Controller {
	static final int invalid_type = 0;
	static final int unknown_type = 1;
	static final int producer_type = 2;
	static final int tractor_type = 3;
	static final int playlist_type = 4;
	Profile m_profile;
	/**
	 * Profile of the last export consumer, rebuilt by each saveGif or saveMedia call.
	 */
	Profile m_saveProfile;
	Producer m_producer;
	Consumer m_consumer;
	Filter m_volumeFilter;
	/**
	 * Gain kept when there is no volume filter to hold it.
	 */
	double m_volume;
	/**
	 * When false, reconfigure connects nothing and returns 1.
	 */
	boolean m_reconnect;
	
	public Controller(Profile profile) {
		m_profile = profile;
		m_volume = 1.0;
		m_reconnect = true;
	}
	
	public void delete() {
		close();
	}
	
	/**
	 * Returns 0 and takes ownership of a valid producer, deleting the one it replaces. Returns 1
	 * for null or invalid input, deletes an invalid producer and keeps the current one. It does
	 * not connect a consumer.
	 */
	public int open(Producer producer) {
		int ret = 0;
			
		if (producer == null || !producer.is_valid()) {
			ret = 1;
			if (producer != null)
				producer.delete();
		} else {
			closeProducer();
			m_producer = producer;
		}
		
		return ret;
	}

	/**
	 * The consumer is stopped and disconnected before the producer it pulls from is deleted.
	 */
	public synchronized void close()
	{
		closeConsumer();
		closeProducer();
	}
	
	protected void closeProducer()
	{
		if (m_producer != null) {
			m_producer.delete();
			m_producer = null;
		}
	}
	
	/**
	 * The consumer is first connected to an empty Service so that it no longer points at its input
	 * when that input wrapper is deleted. The volume filter goes with the consumer, so the next
	 * setVolume builds a new one.
	 */
	public void closeConsumer() {
		stop();
		if (m_consumer != null) {
			Service service = m_consumer.producer();
			if (service != null) {
				m_consumer.connect(new Service());
				service.delete();
			}
			m_consumer.delete();
			m_consumer = null;
		}
		if (m_volumeFilter != null) {
			m_volumeFilter.delete();
			m_volumeFilter = null;
		}
	}
	
	public void setReconnect(boolean r)
	{
		m_reconnect = r;
	}

	public void play(double speed)
	{
		if (m_producer != null) {
			m_producer.set_speed(speed);
		}
		if (m_consumer != null) {
			m_consumer.start();
			refreshConsumer();
		}
	}

	/**
	 * Acts only while the producer is moving. It polls every 100 ms until the consumer reports
	 * stopped or paused, ignoring interrupts. It then drops queued frames and seeks one past the
	 * shown frame, so playback resumes at 251 if the consumer was at 250.
	 */
	public void pause()
	{
		if (m_producer != null && m_producer.get_speed() != 0.0) {
			m_producer.set_speed(0.0);
			// Wait until the consumer has stopped or paused.
			while (!is_stopped() && !is_paused())
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// do nothing
				}
			if (m_consumer != null) {
				m_consumer.purge();
				m_producer.seek(m_consumer.position() + 1);
			}
		}
	}

	public void stop()
	{
		if (m_consumer != null)
			m_consumer.stop();
	}
	
	public int position()
	{
		// Returns 0 when there is no valid consumer.
		return m_consumer != null && m_consumer.is_valid()? m_consumer.position() : 0;
	}

	public double duration()
	{
		return m_producer != null && m_producer.is_valid()? m_producer.get_playtime() : 0;
	}

	public boolean is_stopped()
	{
		return m_consumer != null? m_consumer.is_stopped() : true;
	}

	public boolean is_paused()
	{
		// A missing consumer counts as paused, so pause's wait loop ends at once without one.
		return m_consumer == null || m_consumer.get_int("paused") == 1;
	}
	
	/**
	 * The "volume" filter is created and attached on the first call that has a consumer. Without a
	 * consumer the gain is only kept in m_volume.
	 */
	void setVolume(double gain)
	{
		if (m_consumer != null) {
			if (m_volumeFilter == null) {
				m_volumeFilter = new Filter(profile(), "volume");
				m_consumer.attach(m_volumeFilter);
			}
			m_volumeFilter.set("gain", gain);
		}
		m_volume = gain;
	}
	
	double volume()
	{
		return m_volumeFilter != null? m_volumeFilter.get_double("gain") : m_volume;
	}
	
	void onWindowResize()
	{
		refreshConsumer();
	}

	/**
	 * Stops the producer and purges frames queued before the jump, then refreshes so the new frame
	 * is shown. Playback is left paused.
	 */
	void seek(int position)
	{
		if (m_producer != null) {
			m_producer.set_speed(0.0);
			if (m_consumer != null && m_consumer.is_valid()) {
				m_consumer.purge();
			}
			m_producer.seek(position);
		}
		refreshConsumer();
	}

	void refreshConsumer()
	{
		if (m_consumer != null) {
			m_consumer.set("refresh", 1);
		}
	}

	/**
	 * Serializes the given service, or the current producer when null, through an "xml" consumer.
	 * Its result is read back from the consumer property named by filename. ignore_points is
	 * zeroed during the run and then restored. Returns "" when the service is invalid.
	 */
	String saveXML(String filename, Service service) {
		// Create the MLT XML consumer.
		Consumer c = new Consumer(profile(), "xml", filename);
		// Connect it to the producer/filter chain.
		Service s;
		if (service != null) {
			s = new Service(service.get_service());
		} else {
			s = new Service(m_producer.get_service());
		}
		String data = "";
		if (s.is_valid())
		{
			int ignore = s.get_int("ignore_points");
			// Disable ignore points to save the point data.
			if (ignore != 0)
				s.set("ignore_points", 0);
			c.connect(s);
			c.start();
			if (ignore != 0)
				s.set("ignore_points", ignore);
			data = c.get(filename);
		}
		return data;
	}
	
	/**
	 * Uses the quarter_pal preset resized to width x height. consumerChanged deletes the preview
	 * consumer and connects the GIF one. Seeking to 0 and playing at 1.0 then encodes from the
	 * start.
	 */
	void saveGif(String filename, int width, int height, float delay, float speed) {
		// Create and open the consumer.
		m_saveProfile = new Profile("quarter_pal");
		m_saveProfile.set_width(width);
		m_saveProfile.set_height(height);
		Consumer c = new Consumer(m_saveProfile, "gif", filename);
		c.set("delay", delay);
		c.set("interval", speed);
		consumerChanged(c);
		if (m_producer != null)
			m_producer.seek(0);
		play(1.0);
	}

	/**
	 * q picks the preset and bitrate: 0 uses quarter_pal at 1.5 Mb/s, 1 uses dv_pal at 3 Mb/s and
	 * 2 uses an hdv preset at 5 Mb/s. A nonzero aspect selects the second preset of each pair, so
	 * q=1 with aspect=1 gives dv_pal_wide at 3000000. Any other q keeps quarter_pal at 1.5 Mb/s.
	 */
	void saveMedia(String filename, int q, int aspect) {
		// Create and open the consumer.
		String profileName = "quarter_pal";
		int vb = 1500000;

		switch (q)
		{
		case 0:
			if (aspect == 0)
				profileName = "quarter_pal";
			else
				profileName = "quarter_pal_wide";
			break;
		case 1:
			vb = 3000000;
			if (aspect == 0)
				profileName = "dv_pal";
			else
				profileName = "dv_pal_wide";
			break;
		case 2:
			vb = 5000000;
			if (aspect == 0)
				profileName = "hdv_960_25p";
			else
				profileName = "hdv_720_25p";
			break;
		default:
			break;
		}
		
		m_saveProfile = new Profile(profileName);
		
		Consumer c = new Consumer(m_saveProfile, "avformat", filename);
		
		c.set("rescale", "fast_bilinear");

		c.set("vcodec", "mpeg4");
		c.set("vb", vb);

		c.set("acodec", "aac");

		consumerChanged(c);
		if (m_producer != null)
			m_producer.seek(0);
		play(1.0);
	}
	
	/**
	 * Returns null without a producer. It moves the producer to p, so playback position changes.
	 * Width and height are rounded down to multiples of 4, so 642x361 becomes 640x360, and the
	 * native call fills w*h ARGB pixels.
	 */
	public Bitmap createThumbnail(int p, int w, int h)
	{
		Bitmap bitmap = null;

		if (m_producer == null)
		{
			return bitmap;
		}

		m_producer.seek(p);

		// make wh aligned to 4
		w = (w>>2)<<2;
		h = (h>>2)<<2;

		int n = w*h;
		int [] pixels = new int[n];

		SFConsumer.native_create_video_thumbnails2(Utils.getCPtr(m_producer), w, h, pixels);
		bitmap = BitmapWrapper.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);

		return bitmap;
	}

	/**
	 * The old producer's speed is carried over to the new one. When open fails, the old producer
	 * stays, and with a consumer present the returned value comes from reconfigure rather than
	 * from open.
	 */
	public synchronized int producerChanged(Producer p)
	{
		int ret = 0;
		double speed = 0.0;
		
		if (m_producer != null)
			speed = m_producer.get_speed();
		stop();
		ret = open(p);
		if (m_producer != null)
			m_producer.set_speed(speed);
		if (m_consumer != null)
		{
			ret = reconfigure();
			if (ret == 0)
				m_consumer.start();
		}
		
		return ret;
	}
	
	/**
	 * Passing null just closes the current consumer. After a successful connect the producer speed
	 * is set to 0, so the new consumer starts paused until play is called.
	 */
	public synchronized int consumerChanged(Consumer p)
	{
		int ret = 0;
		volume();
		closeConsumer();
		m_consumer = p;
		if (m_consumer != null)
		{
			ret = reconfigure();
			if (ret == 0)
			{
				m_producer.set_speed(0.0);
				m_consumer.start();
			}
		}
		
		return ret;
	}

	/**
	 * Returns 0 only when both ends exist and reconnecting is enabled.
	 */
	public int reconfigure()
	{
		int ret = 1;
		
		if (m_consumer != null && m_producer != null && m_reconnect)
		{
			m_consumer.connect(m_producer);
			ret = 0;
		}
		
		return ret;
	}

	/**
	 * filters has one slot per type, and any filter already in slot type is detached and deleted.
	 * The new filter is appended, then moved to 1 plus the number of filled slots below type. For
	 * example, slots 0 and 2 filled with type 3 gives index 3. newFilter is not written into
	 * filters here. Playback resumes at its earlier speed.
	 */
	void attach(Producer producer, Filter newFilter, Filter[] filters, final int type) {
		if (!newFilter.is_valid())
			return;
		if (m_producer != null) {
			double speed = m_producer.get_speed();
			stop();

			// Remove the old filter if one.
			Filter oldFilter = filters[type];
			if (oldFilter != null) {
				producer.detach(oldFilter);
				oldFilter.delete();
				filters[type] = null;
			}
			
			// Attach the new filter.
			int index = 1;
			for (int i = 0; i < type; i++)
				if (filters[i] != null)
					index++;
			producer.attach(newFilter);
			// The new filter is appended last, then moved to index so filters stay ordered by
			// type.
			int last = producer.filter_count() - 1;
			if (last != index)
				producer.move_filter(last, index);
			play(speed);
		}
	}

	/**
	 * Detaches without deleting the filter, then resumes at the earlier speed.
	 */
	void detach(Producer producer, Filter filter) {
		if (filter.is_valid()) {
			double speed = m_producer.get_speed();
			stop();
			producer.detach(filter);
			play(speed);
		}
	}

	public Profile profile()
	{
		return m_profile;
	}

	/**
	 * force_seekable, when present, decides alone. Otherwise the producer is seekable if seekable
	 * > 0, if mlt_type is "mlt_producer", or if the service is "color" or starts with "frei0r.".
	 */
	public boolean isSeekable() {
		boolean result = false;
		
		if (m_producer != null && m_producer.is_valid()) {
			if (m_producer.get("force_seekable") != null)
				result = m_producer.get_int("force_seekable") > 0;
			else {
				result = m_producer.get_int("seekable") > 0;
				if (!result && m_producer.get("mlt_type") != null)
					result = m_producer.get("mlt_type").equalsIgnoreCase("mlt_producer");
				if (!result) {
					String s = m_producer.get("mlt_service");
					result = "color".equals(s) || s.startsWith("frei0r.");
				}
			}
		}
		
		return result;
	}
	
	/**
	 * From forward or paused, reverse starts at -1. When already reversing, each call doubles the
	 * speed: -1, -2, -4.
	 */
	public void rewind() {
		if (m_producer != null && m_producer.is_valid()) {
			if (m_producer.get_speed() >= 0.0)
				play(-1.0);
			else
				m_producer.set_speed(m_producer.get_speed() * 2.0);
		}
	}
	
	/**
	 * From reverse or paused, play starts at 1. When already moving forward, each call doubles the
	 * speed: 1, 2, 4.
	 */
	public void fastForward() {
		if (m_producer != null && m_producer.is_valid()) {
			if (m_producer.get_speed() <= 0.0)
				play(1.0);
			else
				m_producer.set_speed(m_producer.get_speed() * 2.0);
		}
	}
	
	/**
	 * With in=100 and out=500: 600 jumps to 500, 300 jumps to 100, and 100 jumps to 0.
	 */
	public void previous(int currentPosition) {
		if (currentPosition > m_producer.get_out())
			seek(m_producer.get_out());
		else if (currentPosition <=  m_producer.get_in())
			seek(0);
		else
			seek( m_producer.get_in());
	}
	
	/**
	 * With in=100, out=500 and length 1000: 50 jumps to 100, 300 jumps to 500, and 500 jumps to
	 * the last frame, 999.
	 */
	public void next(int currentPosition) {
		if (currentPosition < m_producer.get_in()) {
			seek(m_producer.get_in());
		} else if (currentPosition >= m_producer.get_out()) {
			seek(m_producer.get_length() - 1);
		} else {
			seek(m_producer.get_out());
		}
	}
	
	/**
	 * Values are written without a range check.
	 */
	public void setIn(int value) {
		if (m_producer != null && m_producer.is_valid())
			m_producer.set("in", value);
	}
	
	public void setOut(int value) {
		if (m_producer != null && m_producer.is_valid())
			m_producer.set("out", value);
	}
}
