//! The overlay's state: one circle per utterance id, laid out in the column OverlayPanel sizes
//! (68 dp per slot, 72 dp wide), hit-testing on it, and a GL renderer stand-in that draws
//! nothing but keeps the overlay's clock.

use crate::ffi::{call, RustBuffer, RustCallStatus, W, R};
use std::fmt::Write;
use std::sync::Mutex;

const SLOT_DP: f32 = 68.0;
/// A finished circle stays this long (renderer time) before it leaves the column.
const DONE_LINGER_MS: f32 = 1500.0;
const DONE_KINDS: [&str; 4] = ["delivered", "copied", "dismissed", "failed"];

#[derive(Clone, Copy)]
enum Phase {
    Recording,
    Processing { eta_secs: f32, elapsed_ms: f32 },
    Done { kind: usize, elapsed_ms: f32 },
}

struct Overlay {
    circles: Vec<(u64, Phase)>,
    vertical: bool,
    status_only: bool,
    width: u32,
    height: u32,
    density: f32,
    level: f32,
    gl: bool,
}

static OVERLAY: Mutex<Overlay> = Mutex::new(Overlay {
    circles: Vec::new(), vertical: true, status_only: false, width: 0, height: 0, density: 1.0, level: 0.0, gl: false,
});

fn with<T: Default>(st: *mut RustCallStatus, f: impl FnOnce(&mut Overlay) -> T) -> T {
    call(st, || f(&mut OVERLAY.lock().unwrap()))
}

fn set_phase(o: &mut Overlay, id: u64, phase: Phase) {
    match o.circles.iter_mut().find(|(c, _)| *c == id) {
        Some(c) => c.1 = phase,
        None => o.circles.push((id, phase)),
    }
}

#[no_mangle]
pub extern "C" fn uniffi_dictate_mobile_fn_func_overlay_start(id: u64, st: *mut RustCallStatus) {
    crate::delivery_seen(id);
    with(st, |o| {
        // Finished circles give their slots to the new recording.
        o.circles.retain(|(_, p)| !matches!(p, Phase::Done { .. }));
        set_phase(o, id, Phase::Recording);
    })
}

#[no_mangle]
pub extern "C" fn uniffi_dictate_mobile_fn_func_overlay_processing(id: u64, eta_secs: f32, st: *mut RustCallStatus) {
    with(st, |o| set_phase(o, id, Phase::Processing { eta_secs, elapsed_ms: 0.0 }))
}

#[no_mangle]
pub extern "C" fn uniffi_dictate_mobile_fn_func_overlay_done(id: u64, kind: RustBuffer, st: *mut RustCallStatus) {
    let kind = (R::new(kind).i32() - 1).clamp(0, 3) as usize;
    with(st, |o| set_phase(o, id, Phase::Done { kind, elapsed_ms: 0.0 }))
}

#[no_mangle]
pub extern "C" fn uniffi_dictate_mobile_fn_func_overlay_audio_level(level: f32, st: *mut RustCallStatus) {
    with(st, |o| o.level = level.clamp(0.0, 1.0))
}

#[no_mangle]
pub extern "C" fn uniffi_dictate_mobile_fn_func_overlay_set_indicator_vertical(vertical: i8, st: *mut RustCallStatus) {
    with(st, |o| o.vertical = vertical != 0)
}

#[no_mangle]
pub extern "C" fn uniffi_dictate_mobile_fn_func_overlay_set_status_only(status_only: i8, st: *mut RustCallStatus) {
    with(st, |o| o.status_only = status_only != 0)
}

/// The id of the circle under (x, y) in surface pixels. Slot i's circle is centred in the i-th
/// 68 dp slot, down the column when vertical, else along a row, with a radius of half a slot.
#[no_mangle]
pub extern "C" fn uniffi_dictate_mobile_fn_func_overlay_hit_test(x: f32, y: f32, st: *mut RustCallStatus) -> RustBuffer {
    let hit = with(st, |o| {
        let slot = SLOT_DP * o.density;
        o.circles.iter().enumerate().find_map(|(i, (id, _))| {
            let along = (i as f32 + 0.5) * slot;
            let (cx, cy) = if o.vertical { (o.width as f32 / 2.0, along) } else { (along, o.height as f32 / 2.0) };
            let inside = (x - cx).powi(2) + (y - cy).powi(2) <= (slot / 2.0).powi(2);
            inside.then_some(*id)
        })
    });
    let mut w = W::default();
    w.opt(hit, |w, id| w.u64(id));
    w.buf()
}

#[no_mangle]
pub extern "C" fn uniffi_dictate_mobile_fn_func_overlay_debug(st: *mut RustCallStatus) -> RustBuffer {
    let text = with(st, |o| {
        let mut s = format!(
            "overlay {}x{}@{} gl={} vertical={} status_only={} level={:.2} circles=[",
            o.width, o.height, o.density, o.gl, o.vertical, o.status_only, o.level
        );
        for (i, (id, p)) in o.circles.iter().enumerate() {
            let sep = if i == 0 { "" } else { ", " };
            let _ = match p {
                Phase::Recording => write!(s, "{sep}{id}:recording"),
                Phase::Processing { eta_secs, elapsed_ms } => {
                    write!(s, "{sep}{id}:processing({:.1}s of {:.1}s)", elapsed_ms / 1000.0, eta_secs)
                }
                Phase::Done { kind, .. } => write!(s, "{sep}{id}:done({})", DONE_KINDS[*kind]),
            };
        }
        s.push(']');
        s
    });
    RustBuffer::from_vec(text.into_bytes())
}

// ---- GL renderer stand-in ----

#[no_mangle]
pub extern "C" fn uniffi_dictate_mobile_fn_func_overlay_gl_init(font_path: RustBuffer, st: *mut RustCallStatus) {
    drop(font_path.into_vec());
    with(st, |o| o.gl = true)
}

#[no_mangle]
pub extern "C" fn uniffi_dictate_mobile_fn_func_overlay_gl_resize(width: u32, height: u32, density: f32, st: *mut RustCallStatus) {
    with(st, |o| {
        o.width = width;
        o.height = height;
        o.density = if density > 0.0 { density } else { 1.0 };
    })
}

/// Advances the overlay's clock by dt; finished circles leave after their linger time. True
/// while there is something to show.
#[no_mangle]
pub extern "C" fn uniffi_dictate_mobile_fn_func_overlay_gl_frame(dt_ms: f32, st: *mut RustCallStatus) -> i8 {
    with(st, |o| {
        for (_, p) in o.circles.iter_mut() {
            match p {
                Phase::Processing { elapsed_ms, .. } | Phase::Done { elapsed_ms, .. } => *elapsed_ms += dt_ms,
                Phase::Recording => {}
            }
        }
        o.circles.retain(|(_, p)| !matches!(p, Phase::Done { elapsed_ms, .. } if *elapsed_ms >= DONE_LINGER_MS));
        !o.circles.is_empty() as i8
    })
}

#[no_mangle]
pub extern "C" fn uniffi_dictate_mobile_fn_func_overlay_gl_drop(st: *mut RustCallStatus) {
    with(st, |o| o.gl = false)
}
